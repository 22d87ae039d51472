package com.meldarex.androidapp.bean.server;

/**
 * An entry of the ignore list that the server sends. No field of it is read yet, so Gson
 * fills nothing here.
 */
public class IngoreAppInfo {
}
