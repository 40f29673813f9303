/*
 * Holds the state of adding one device: the room, pet, camera and stay settings the user picked,
 * plus fields derived from a device code. setCode splits the code on '-' and fills strDeviceType,
 * deviceType, id, isDect, isPir, isCamera and device from its segments. The type is looked up in
 * Consts.deviceTypeCodeMap, and the name found there decides the PIR and CAM flags and whether
 * device is 0 (output) or 2. Call setCode before reading the derived fields; their own setters can
 * overwrite them afterwards.
 */
package com.galvinix.gatewaymobile.classes;

import android.util.Pair;

import com.galvinix.gatewaymobile.global.Consts;

public class AddDeviceProcess {
    public int stage;
    private boolean isDectExist;
    private boolean isDectPaired = false;
    private boolean isDect = false;
    private String strDeviceType;
    private int deviceType;
    private String id;
    private boolean isCamera = false;
    private boolean isPir = false;
    private String code;
    /**
     * Default 2 matches what setCode assigns to non-output types; setCode sets 0 for output types.
     */
    private int device = 2;
    private String name;
    private char type;
    private String roomSize;
    private boolean hasPet;
    private String petSize;
    private String cameraMode;
    private String petFurSize;
    private boolean stayMode;

    public AddDeviceProcess(String roomSize, boolean hasPet, String petSize, String cameraMode, boolean stayMode, String petFur) {
        this.roomSize = roomSize;
        this.hasPet = hasPet;
        this.petSize = petSize;
        this.cameraMode = cameraMode;
        this.stayMode = stayMode;
        this.petFurSize = "none";
        setPetFurSize(petFur);
    }

    public boolean isDectPaired() {
        return isDectPaired;
    }

    public void setDectPaired(boolean dectPaired) {
        isDectPaired = dectPaired;
    }

    public boolean isDectExist() {
        return isDectExist;
    }

    public void setDectExist(boolean dectExist) {
        isDectExist = dectExist;
    }

    public boolean isDect() {
        return isDect;
    }

    public void setDect(boolean dect) {
        isDect = dect;
    }

    public String getStrDeviceType() {
        return strDeviceType;
    }

    public void setStrDeviceType(String strDeviceType) {
        this.strDeviceType = strDeviceType;
    }

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public int getDevice() {
        return device;
    }

    public void setDevice(int device) {
        this.device = device;
    }

    public String getPetFurSize() {
        return petFurSize;
    }

    public void setPetFurSize(String petFurSize) {
        this.petFurSize = petFurSize;
    }

    public boolean getStayMode() {
        return stayMode;
    }

    public void setStayMode(boolean stayMode) {
        this.stayMode = stayMode;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getRoomSize() {
        return roomSize;
    }

    public void setRoomSize(String roomSize) {
        this.roomSize = roomSize;
    }

    public boolean getHasPet() {
        return hasPet;
    }

    public void setHasPet(boolean hasPet) {
        this.hasPet = hasPet;
    }

    public String getPetSize() {
        return petSize;
    }

    public void setPetSize(String petSize) {
        this.petSize = petSize;
    }

    public String getCameraMode() {
        return cameraMode;
    }

    public void setCameraMode(String cameraMode) {
        this.cameraMode = cameraMode;
    }

    public int getDeviceType() {
        return deviceType;
    }

    public void setDeviceType(int deviceType) {
        this.deviceType = deviceType;
    }

    public boolean isCamera() {
        return isCamera;
    }

    public void setCamera(boolean camera) {
        isCamera = camera;
    }

    public boolean isPir() {
        return isPir;
    }

    public void setPir(boolean pir) {
        isPir = pir;
    }

    public String getCode() {
        return code;
    }

    /**
     * Worked trace: "A-D-1F-B-xyz12345" splits into five segments, so strDeviceType becomes "1F",
     * isDect becomes true, id becomes "12345", and deviceType becomes 31 after hex decoding. A
     * null code fails at split.
     */
    public void setCode(String code) {
        this.code = code;
        // Flags are reset first so that a second call never keeps flags from an earlier code.
        this.isPir = false;
        this.isCamera = false;
        this.isDect = false;
        String[] codeSplit = code.split("-");
        // With fewer than three segments, the method returns with all flags false, while
        // strDeviceType, id and deviceType keep any earlier values.
        if (codeSplit.length < 3) return;
        strDeviceType = codeSplit[2];
        if (codeSplit.length > 2) {
            String regcday = codeSplit[1];
            // The second segment "D" marks DECT and "R" marks non-DECT; any other letter leaves
            // the reset value false.
            if (regcday.equals("D")) {
                isDect = true;
            } else if (regcday.equals("R")) {
                isDect = false;
            }
            // The id is read only when there are at least five segments; otherwise any earlier id
            // stays.
            if (codeSplit.length > 4) {
                String idstr = codeSplit[4];
                this.id = idstr;
                try {
                    // Ids longer than four characters lose their first three, so "xyz12345"
                    // becomes "12345"; shorter ids are kept whole.
                    if (idstr.length() > 4) {
                        this.id = (this.id).substring(3);
                    }
                } catch (IndexOutOfBoundsException e) {
                    e.printStackTrace();
                }
            }

            try {
                // The "0x" prefix makes Integer.decode read the segment as hex, so "1F" gives 31,
                // and strDeviceType keeps the prefix afterwards. Non-hex text throws, and the
                // catch below then leaves deviceType, device, isPir and isCamera as they were
                // before this step.
                this.strDeviceType = "0x" + this.strDeviceType;
                deviceType = Integer.decode(this.strDeviceType);
                if (isDeviceOutput(deviceType)) {
                    this.device = 0;
                } else {
                    this.device = 2;
                }


                // A type missing from the map makes both isPir and isCamera false.
                Pair<String, Integer> nameIcon = Consts.deviceTypeCodeMap.get(deviceType);
                this.isPir = nameIcon != null && nameIcon.first.contains("PIR");
                this.isCamera = nameIcon != null && nameIcon.first.contains("CAM");

            } catch (Exception e) {
                e.printStackTrace();
            }
            // The first character of the raw type segment (before the prefix is added) can
            // override isDect: 'R' clears it and 'D' sets it. An empty segment gives '\0', which
            // avoids charAt failing.
            type = codeSplit[2].isEmpty() ? '\0' : codeSplit[2].charAt(0);
            if (type == 'R') {
                this.isDect = false;
            } else if (type == 'D') {
                this.isDect = true;
            }
        }
    }

    /**
     * Returns true only when the map entry's name contains HAM, DECT_OUT or SRN; an unknown type
     * returns false.
     */
    public boolean isDeviceOutput(int deviceType) {
        Pair<String, Integer> nameIcon = Consts.deviceTypeCodeMap.get(deviceType);
        return nameIcon != null && (nameIcon.first.contains("HAM") || nameIcon.first.contains("DECT_OUT")
                || nameIcon.first.contains("SRN"));
    }
}
