package com.hihonor.penkit.impl.utils;

public final class DoMarker {
    // Marker do,do nothing
}
