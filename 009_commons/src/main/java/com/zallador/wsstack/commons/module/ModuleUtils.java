package com.zallador.wsstack.commons.module;

import java.util.Iterator;

import org.apache.axis2.description.AxisDescription;
import org.apache.axis2.description.AxisModule;

public class ModuleUtils {
    /**
     * Helper method to recursively determine if a module is engaged on the given description or on any of its
     * children.
     * @param axisDescription the description to start from
     * @param modul the module to check
     * @return boolean is modul engaged
     */
    public static boolean isModuleEngaged(AxisDescription axisDescription, AxisModule modul) {
        if (axisDescription.isEngaged(modul)) {
            return true;
        }
        Iterator children = axisDescription.getChildren();
        while (children.hasNext()) {
            AxisDescription child = (AxisDescription) children.next();
            boolean engaged = isModuleEngaged(child, modul);
            if (engaged) {
                return true;
            }
        }
        return false;
    }

}
