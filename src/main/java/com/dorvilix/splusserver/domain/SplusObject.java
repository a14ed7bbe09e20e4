/*
 * Contract for S+ objects that carry a readable and settable name.
 */
package com.dorvilix.splusserver.domain;

import java.io.Serializable;

public interface SplusObject extends Serializable {

    public String getName();

    public void setName(String name);
}
