/*
 * Declares an empty interface with no methods for observers to implement.
 */
package com.hihonor.penkit.impl.note.observer;

public interface ICloseAmplifierObserver {
}
