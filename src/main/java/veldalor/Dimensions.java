package veldalor;

public class Dimensions
{
    public Dimensions(float width, float height, float spacing, int count)
    {
        this.width = width;
        this.height = height;
        this.spacing = spacing;
        this.count = count;
    }

    public float width;
    public float height;
    public float spacing;
    public int count;
}
