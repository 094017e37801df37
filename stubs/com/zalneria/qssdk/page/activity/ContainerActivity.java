// Stand-in for the QS host SDK's page activity: shows the user-centre page and forwards its callbacks.
package com.zalneria.qssdk.page.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;

import com.zalneria.qssdk.page.interfaces.IContainerView;
import com.zalneria.qssdk.page.view.ZalneRiaUserCenterView;

public class ContainerActivity extends Activity {

    private IContainerView containerView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        containerView = new ZalneRiaUserCenterView(this, getIntent().getExtras());
    }

    @Override
    public void onBackPressed() {
        if (!containerView.onBackPressed()) {
            super.onBackPressed();
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        return containerView.onKeyDown(keyCode, event) && super.onKeyDown(keyCode, event);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        containerView.onResult(requestCode, resultCode, data);
    }

    @Override
    protected void onResume() {
        super.onResume();
        containerView.onResume();
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        containerView.onRequestPermissionsResult(requestCode, permissions, grantResults);
    }

    @Override
    protected void onDestroy() {
        containerView.onDestory();
        super.onDestroy();
    }
}
