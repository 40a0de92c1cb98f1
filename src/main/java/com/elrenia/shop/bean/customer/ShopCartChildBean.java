/*
 * Holds one shopping-cart line: ids linking it to its cart, inventory, products and supplier,
 * display data such as the name, picture URL, attributes, shop name and creation date, the
 * quantity and prices, and a checked flag for selection. Only accessors are defined, and nothing
 * is computed or validated.
 */
package com.elrenia.shop.bean.customer;

public class  ShopCartChildBean{
        /**
         * The fields are package-private, so other classes in com.elrenia.shop.bean.customer can
         * read and write them directly, without going through the setters.
         */
        String cartDetailId;
        String cartId;
        /**
         * A plain int with no range check; it is 0 until set.
         */
        int cartType;
        /**
         * No lower bound is enforced, so 0 or a negative count is stored as given.
         */
        int count;
        /**
         * Kept as text; nothing here parses or checks its format.
         */
        String createDate;
        String customProName;
        String defaultPicUrl;
        String inventoryId;
        String ownerProductId;
        String productAttrs;
        String productId;
        String scid;
        String shopName;
        /**
         * Stored, not derived: with count 3 and unitPrice 2.5 this stays at whatever was last set
         * (0 by default), not 7.5, until setSumMoney is called.
         */
        double sumMoney;
        String supplierId;
        double unitPrice;
        /**
         * Selection state, false by default; it travels with the bean, so copying the bean carries
         * the selection along.
         */
        boolean checked;

    public boolean isChecked() {
        return checked;
    }

    public void setChecked(boolean checked) {
        this.checked = checked;
    }

    public String getCartDetailId() {
        return cartDetailId;
    }

    /**
     * Parameter names in some setters use underscores, but each one assigns the camelCase field of
     * the same meaning.
     */
    public void setCartDetailId(String cartDetail_id) {
        this.cartDetailId = cartDetail_id;
    }

    public String getCartId() {
        return cartId;
    }

    public void setCartId(String cartId) {
        this.cartId = cartId;
    }

    public int getCartType() {
        return cartType;
    }

    public void setCartType(int cartType) {
        this.cartType = cartType;
    }

    public int getCount() {
        return count;
    }

    public void setCount(int count) {
        this.count = count;
    }

    public String getCreateDate() {
        return createDate;
    }

    public void setCreateDate(String createDate) {
        this.createDate = createDate;
    }

    public String getCustomProName() {
        return customProName;
    }

    public void setCustomProName(String customProName) {
        this.customProName = customProName;
    }

    public String getDefaultPicUrl() {
        return defaultPicUrl;
    }

    public void setDefaultPicUrl(String defaultPicUrl) {
        this.defaultPicUrl = defaultPicUrl;
    }

    public String getInventoryId() {
        return inventoryId;
    }

    public void setInventoryId(String inventory_id) {
        this.inventoryId = inventory_id;
    }

    public String getOwnerProductId() {
        return ownerProductId;
    }

    public void setOwnerProductId(String ownerproductId) {
        this.ownerProductId = ownerproductId;
    }

    public String getProductAttrs() {
        return productAttrs;
    }

    public void setProductAttrs(String productAttrs) {
        this.productAttrs = productAttrs;
    }

    public String getProductId() {
        return productId;
    }

    public void setProductId(String product_id) {
        this.productId = product_id;
    }

    public String getScid() {
        return scid;
    }

    public void setScid(String scid) {
        this.scid = scid;
    }

    public String getShopName() {
        return shopName;
    }

    public void setShopName(String shopName) {
        this.shopName = shopName;
    }

    public double getSumMoney() {
        return sumMoney;
    }

    public void setSumMoney(double sumMoney) {
        this.sumMoney = sumMoney;
    }

    public String getSupplierId() {
        return supplierId;
    }

    public void setSupplierId(String supplierId) {
        this.supplierId = supplierId;
    }

    public double getUnitPrice() {
        return unitPrice;
    }

    public void setUnitPrice(double unitPrice) {
        this.unitPrice = unitPrice;
    }
    }
