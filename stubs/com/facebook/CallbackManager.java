// Stand-in for the Facebook SDK's com.facebook.CallbackManager. The stand-in login and share answer their
// callbacks directly, so no result arrives through the activity result.
package com.facebook;

import android.content.Intent;

public interface CallbackManager {
    boolean onActivityResult(int requestCode, int resultCode, Intent data);

    class Factory {
        public static CallbackManager create() {
            return (requestCode, resultCode, data) -> false;
        }
    }
}
