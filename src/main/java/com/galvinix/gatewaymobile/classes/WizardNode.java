package com.galvinix.gatewaymobile.classes;

/**
 * One step of a wizard, linked to the steps before and after it.
 */
public class WizardNode {

    private final Object value;
    private WizardNode back;
    private WizardNode next;

    public WizardNode(Object value) {
        this.value = value;
    }

    public Object getValue() {
        return value;
    }

    public WizardNode getBack() {
        return back;
    }

    public void setBack(WizardNode back) {
        this.back = back;
    }

    public boolean hasBack() {
        return back != null;
    }

    public WizardNode getNext() {
        return next;
    }

    public void setNext(WizardNode next) {
        this.next = next;
    }
}
