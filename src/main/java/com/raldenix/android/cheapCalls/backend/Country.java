/*
 * Plain name and code pair. Both start null, and toString quotes them, so an unset country prints
 * as name='null', code='null'.
 */
package com.raldenix.android.cheapCalls.backend;

public class Country {
    private String name;
    private String code;

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getCode() {
        return code;
    }

    public void setCode(String code) {
        this.code = code;
    }

    @Override
    public String toString() {
        return "Country{" +
                "name='" + name + '\'' +
                ", code='" + code + '\'' +
                '}';
    }
}
