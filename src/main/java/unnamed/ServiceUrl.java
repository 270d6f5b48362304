/*
 * Builds its URL once, at construction, by appending SaveData's stored identifier to the given
 * path.
 */
package unnamed;

public class ServiceUrl extends RequestBase implements Callback {

    private String url;

    public ServiceUrl(String urlPath) {
        url = urlPath + SaveData.getInstance().getPleexId();
    }

    public String getUrl() {
        return url;
    }

}
