/*
 * Builds the absolute endpoint URLs for the service, all on one host and each ending in a slash.
 * Methods that take an id insert it verbatim between path segments, with no encoding or null
 * check, so a null id puts the literal text null into the path.
 */
package ir.tapsell.tapselldevelopersdk.services;

public class ApiUrls {

    public static String getTokenInitiateUrl(){
        return "https://api.adservice.example/api/token/initiate/";
    }

    /**
     * For an id of 42 the id becomes the next-to-last path segment, and status/ follows it.
     */
    public static String getSuggestionStatusUrl(String suggestionId){
        return "https://api.adservice.example/api/v1/suggestions/" + suggestionId + "/status/";
    }

    public static String getTokenUrl(){
        return "https://api.adservice.example/api/token/";
    }

    public static String getUseAwardUrl(String suggestionId){
        return "https://api.adservice.example/api/v1/profiles/useaward/" + suggestionId + "/";
    }

    public static String getProfileStatusUrl(){
        return "https://api.adservice.example/api/v1/profiles/status/";
    }

    public static String getProductPurchaseUrl(String productId){
        return "https://api.adservice.example/api/v1/profiles/product/" + productId + "/purchase/";
    }

    public static String getConsumeProductUrl(){
        return "https://api.adservice.example/api/v1/profiles/product/consume/";
    }

    public static String getSupportMessagesUrl(String campaignId){
        return "https://api.adservice.example/api/v1/support/messages/" + campaignId + "/";
    }

    public static String getReportMissingUrl(){
        return "https://api.adservice.example/api/v1/support/reportmissing/";
    }

    public static String getSuggestionHistoryUrl(){
        return "https://api.adservice.example/api/v1/suggestions/history/";
    }
}
