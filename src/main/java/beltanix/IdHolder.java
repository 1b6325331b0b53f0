/*
 * Mutable holder for one string; copy gives a new holder, so a later setValue on either leaves the
 * other unchanged.
 */
package beltanix;

public class IdHolder {

    private String value;

    public IdHolder(String value)
    {
        this.value = value;
    }

    public IdHolder copy()
    {
        return new IdHolder(value);
    }

    public void setValue(String value)
    {
        this.value = value;
    }

    public String getValue()
    {
        return value;
    }
}
