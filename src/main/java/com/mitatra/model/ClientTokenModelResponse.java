package com.mitatra.model;

/**
 * Payment client token answer. The screens only declare a field of this type, so it declares no
 * members.
 */
public class ClientTokenModelResponse {
}
