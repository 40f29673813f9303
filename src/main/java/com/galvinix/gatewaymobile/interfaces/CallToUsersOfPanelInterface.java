/*
 * Callbacks for a panel's users: selecting and deleting users, opening edit or code-entry dialogs,
 * and editing or adding a UserModel with a String code.
 */
package com.galvinix.gatewaymobile.interfaces;

import com.galvinix.gatewaymobile.models.UserModel;

import java.util.List;

public interface CallToUsersOfPanelInterface {

    void openEditDialog(UserModel userM);
    void deleteUserFromPanel(List<UserModel> users, String userCode);
    void editUserOfPanel(UserModel userM, String userCode);
    void addUserToPanel(UserModel userM, String panelCode);
    void openEnterUserCodeDialog(UserModel mActiveUsersUserModel, int inEditMode);
    void selectForDelete(List<UserModel> users);
}
