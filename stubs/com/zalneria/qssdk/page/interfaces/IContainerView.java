// Stand-in for the QS host SDK's page contract: ContainerActivity forwards these to the page it shows.
package com.zalneria.qssdk.page.interfaces;

import android.content.Intent;
import android.view.KeyEvent;

public interface IContainerView {
    boolean onBackPressed();

    void onResult(int requestCode, int resultCode, Intent data);

    void onResume();

    boolean onKeyDown(int keyCode, KeyEvent event);

    void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults);

    void onDestory();
}
