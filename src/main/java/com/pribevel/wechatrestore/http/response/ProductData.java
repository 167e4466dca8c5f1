package com.pribevel.wechatrestore.http.response;

/**
 * A product the server sells; selected is only the buy list's own mark and never comes from the
 * server.
 */
public class ProductData {
    private String productSku;
    private String name;
    private String description;
    private double oldprice;
    private double currentprice;
    private transient boolean selected;

    public String getProductSku() {
        return productSku;
    }

    public String getName() {
        return name;
    }

    public String getDescription() {
        return description;
    }

    public double getOldprice() {
        return oldprice;
    }

    public double getCurrentprice() {
        return currentprice;
    }

    public boolean isSelected() {
        return selected;
    }

    public void setSelected(boolean selected) {
        this.selected = selected;
    }
}
