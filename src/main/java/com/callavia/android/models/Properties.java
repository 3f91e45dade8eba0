/*
 * The target of an embedded row: its asset type, asset id and resource url, named as the JSON keys
 * Gson reads.
 */
package com.callavia.android.models;

/** What an embedded row points at. */
public class Properties {
    public String asset_type;
    public String asset_id;
    public String resource_url;
}
