// Stand-in for the devil media selector (a picker): the paths of what was taken.
package com.devil.library.media.listener;

import java.util.List;

public interface OnSelectMediaListener {
    void onSelectMedia(List<String> li_path);
}
