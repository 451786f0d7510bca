/*
 * Read-only value object: its fields are set only by the constructors. toString returns the name,
 * so anything that shows the object through toString shows the country name.
 */
package com.torlelia.barcode.profile;

/**
 * A country of the profile service: its numeric id, ISO 3166 alpha-2 code and display name.
 */
public final class Country {
    
    private int id;
    /**
     * The no-arg constructor leaves id 0 and both strings empty.
     */
    private String code = "";
    private String name = "";
    
    public Country() {
    }
    
    public Country(int id, String code, String name) {
        this.id = id;
        this.code = code;
        this.name = name;
    }
    
    public int getId() {
        return id;
    }
    
    public String getCode() {
        return code;
    }
    
    public String getName() {
        return name;
    }
    
    @Override
    public String toString() {
        return name;
    }
}
