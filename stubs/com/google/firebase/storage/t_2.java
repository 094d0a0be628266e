// Stand-in for a minified storage class: a holds the lock that guards its registry.
package com.google.firebase.storage;

public final class t_2 {
    public final Object a = new Object();
}
