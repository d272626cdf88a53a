/*
 * Id-and-name pair from the API, both read-only.
 */
package app.social.model.content;

import app.api.model.BaseApiModel;

public class NamedItem extends BaseApiModel {

    private int id;
    private String name;

    public int getId() {
        return id;
    }

    public String getName() {
        return name;
    }
}
