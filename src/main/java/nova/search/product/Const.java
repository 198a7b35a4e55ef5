/*
 * Holds constant request paths under localshoplist for the product list, shared as immutable
 * strings across the package.
 */
package nova.search.product;

public final class Const {
    // 产品列表-快捷入口API
    public static final String NAVIGATOR_HOST = "localshoplist/weddingtypenavigatorfilter0317";
    // 产品列表-快捷筛选API
    public static final String FILTER_HOST = "localshoplist/weddingframefilter0317";
    // 产品列表-产品列表内容API
    public static final String CONTENT_HOST = "localshoplist/shoplistweddingtypecontent0317";
}
