// Stand-in for the devil media selector (a picker): the kinds of media it takes.
package com.devil.library.media.enumtype;

public enum DVMediaType {
    PHOTO, VIDEO, ALL
}
