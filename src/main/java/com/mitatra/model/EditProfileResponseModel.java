package com.mitatra.model;

/**
 * Answer of the edit-profile call. No caller reads a field of it yet, so it declares none.
 */
public class EditProfileResponseModel {
}
