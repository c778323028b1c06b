/*
 * Static helpers that each forward one call to a platform API: reading a text input layout's
 * autofill id, passing it autofill structure requests, wrapping primitives in OptionalInt or
 * OptionalLong, and closing a stream; since most share one name, parameter types select the
 * helper.
 */
package com.google.common.base;

import android.view.ViewStructure;
import android.view.autofill.AutofillId;

import com.google.android.material.textfield.TextInputLayout;

import java.util.OptionalInt;
import java.util.OptionalLong;
import java.util.stream.BaseStream;

public final class Internal$$ExternalSyntheticApiModelOutline0 {
    public static AutofillId m(TextInputLayout textInputLayout) {
        return textInputLayout.getAutofillId();
    }

    public static OptionalInt m(int i) {
        return OptionalInt.of(i);
    }

    public static OptionalLong m(long j) {
        return OptionalLong.of(j);
    }

    /**
     * Does nothing and returns at once.
     */
    public static void m() {
    }

    public static void m(TextInputLayout textInputLayout, ViewStructure viewStructure, int i) {
        textInputLayout.onProvideAutofillStructure(viewStructure, i);
    }

    public static void m(BaseStream baseStream) {
        baseStream.close();
    }

    /**
     * Needs its own name because its parameters match the overload above; this one fills the
     * virtual structure instead.
     */
    public static void m$1(TextInputLayout textInputLayout, ViewStructure viewStructure, int i) {
        textInputLayout.onProvideAutofillVirtualStructure(viewStructure, i);
    }
}
