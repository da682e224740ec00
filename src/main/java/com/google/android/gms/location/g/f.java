package com.google.android.gms.location.g;

/**
 * Has no members and, being final and package-private, cannot be subclassed or used outside this
 * package.
 */
final class f {}
