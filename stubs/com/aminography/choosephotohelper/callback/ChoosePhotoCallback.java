package com.aminography.choosephotohelper.callback;

/** Stand-in for ChoosePhotoHelper's callback: receives the chosen photo. */
public interface ChoosePhotoCallback<T> {
    void onChoose(T photo);
}
