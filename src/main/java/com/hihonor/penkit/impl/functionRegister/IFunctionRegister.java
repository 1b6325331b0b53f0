/*
 * Contract for a module register: a single register call passes that module's function names to
 * the given manager.
 */
package com.hihonor.penkit.impl.functionRegister;

public interface IFunctionRegister {
    void register(HnStylusInterfaceManager manager);
}
