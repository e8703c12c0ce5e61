package com.welrenor.indian.railway;

/**
 * One station suggestion: its code and the "code - name" label shown in the dropdown.
 */
public class StarionSuggestGetSet {
    String code, name;

    public StarionSuggestGetSet(String code, String name) {
        this.code = code;
        this.name = name;
    }

    public String getName() {
        return name;
    }
}
