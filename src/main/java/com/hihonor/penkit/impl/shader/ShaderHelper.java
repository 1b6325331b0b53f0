/*
 * Declares a final class with no fields or methods.
 */
package com.hihonor.penkit.impl.shader;

public final class ShaderHelper {
}
