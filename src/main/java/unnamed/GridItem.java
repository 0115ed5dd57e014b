/*
 * Plain holder for one grid cell's title, image URL and caption, each starting as an empty string,
 * plus a static list of items shared by the whole process.
 */
package unnamed;

import java.util.ArrayList;

public class GridItem
{
    /**
     * getItems returns this same static list, so every caller reads and changes one shared
     * instance.
     */
    static ArrayList<GridItem> items = new ArrayList<GridItem>();
    public String title = "";
    String imageUrl = "";
    String caption = "";

    public void setTitle(final String title)
    {
        this.title = title;
    }

    public String getImageUrl()
    {
        return imageUrl;
    }

    public void setImageUrl(final String imageUrl)
    {
        this.imageUrl = imageUrl;
    }

    public String getCaption()
    {
        return caption;
    }

    public void setCaption(final String caption)
    {
        this.caption = caption;
    }

    public static ArrayList<GridItem> getItems()
    {
        return items;
    }

}
