/*
 * Generic callback; implementations receive any arguments as an Object array.
 */
package com.nordemex.plex.listener;

public interface CommonListener {

    void callback(Object... params);
}
