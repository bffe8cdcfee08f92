/*
 * Enumerates API versions, each keeping its dotted text form in value.
 */
package com.veldetro.api2;

public enum ApiVersion
{
    v5("v5"),
    v5_1("v5.1"),
    v5_2("v5.2"),
    v5_3("v5.3");

    public final String value;

    ApiVersion(String value)
    {
        this.value = value;
    }
}
