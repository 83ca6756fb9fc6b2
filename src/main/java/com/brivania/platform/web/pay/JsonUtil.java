/*
 * Converts between maps, lists, strings and org.json objects without failing on null. A null
 * argument gives an empty object, an empty array or an empty string. Text that does not parse is
 * printed, and the empty container is returned in its place.
 */
package com.brivania.platform.web.pay;

import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class JsonUtil {

    public static JSONObject toJsonObject( Map map ){
        if ( map == null ) return new JSONObject();

        return new JSONObject( map );
    }

    public static JSONArray toJsonArray( List list ){
        if ( list == null ) return new JSONArray();

        return new JSONArray( list );
    }

    public static JSONObject toJsonObject( String json){
        JSONObject ret = new JSONObject();
        if ( json == null ){ return ret; }

        try{
            ret = new JSONObject(json);
        }catch(JSONException e){
            e.printStackTrace();
        }

        return ret;
    }

    public static String toJsonString( JSONObject json ){
        if ( json == null ) return "";
        return json.toString();
    }

    /**
     * For example, "[1,2]" yields a two-element array, while "{}" or "abc" print an exception and
     * yield an empty array.
     */
    public static JSONArray toJsonArray( String json ){
        JSONArray ret = new JSONArray();
        if ( json == null ) return ret;

        try{
            ret = new JSONArray( json );
        }catch(JSONException e){
            e.printStackTrace();
        }
        return ret;
    }

    public static String toJsonString( JSONArray json ){
        if ( json == null ) return "";
        return json.toString();
    }

}
