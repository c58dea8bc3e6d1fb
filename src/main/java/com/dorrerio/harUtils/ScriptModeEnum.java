/*
 * Defines two script modes whose string labels match their constant names exactly.
 */
package com.dorrerio.harUtils;

enum ScriptModeEnum {
    CODE("CODE"), NO_CODE("NO_CODE");

    private String mode;

    private ScriptModeEnum(String mode) {
        this.mode = mode;
    }

    public String getMode() {
        return mode;
    }


}
