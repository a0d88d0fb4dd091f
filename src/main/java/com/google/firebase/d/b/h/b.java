package com.google.firebase.d.b.h;

/**
 * This class has no members, cannot be subclassed and is visible only within this package.
 */
final class b {}
