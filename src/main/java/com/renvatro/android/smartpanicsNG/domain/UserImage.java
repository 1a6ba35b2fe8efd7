/*
 * Derives the gallery file name of an account's profile image from the wrapped Account each time
 * it is asked.
 */
package com.renvatro.android.smartpanicsNG.domain;

/**
 * The profile image of an account's user, named as the server gallery keeps it: the user's image
 * name when set, otherwise "<usuiIdCuenta>_<usuiId>.jpg".
 */
public class UserImage {

    private final Account account;

    public UserImage(Account account) {
        this.account = account;
    }

    public String getImageName() {
        String image = account.getUsucImagen();
        // A null or empty image name falls back to the built name; for example account 12 and user
        // 34 give "12_34.jpg".
        if (image != null && !image.isEmpty()) {
            return image;
        }
        return account.getUsuiIdCuenta() + "_" + account.getUsuiId() + ".jpg";
    }
}
