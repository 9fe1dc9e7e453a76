/*
 * A list answer: the BaseResponse fields plus the items in childNodes.
 */
package de.mibetix.reservation.api.model;

import java.util.List;

public class ListResponse<T> extends BaseResponse {

    public List<T> childNodes;
}
