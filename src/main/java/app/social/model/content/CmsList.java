/*
 * API response model whose cmsResponseList carries PersonCard entries, exposed through a single
 * getter.
 */
package app.social.model.content;

import app.api.model.BaseApiModel;
import app.social.model.PersonCard;

import java.util.List;

public class CmsList extends BaseApiModel {

    public List<PersonCard> getCmsResponseList() {
        return cmsResponseList;
    }

    private List<PersonCard> cmsResponseList;
}
