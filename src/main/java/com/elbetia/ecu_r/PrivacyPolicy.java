/*
 * Reuses ServiceAgreementActivity's screen and, after super.onCreate, whose layout provides these
 * views, swaps the toolbar title, heading and body for the privacy-policy strings.
 */
package com.elbetia.ecu_r;

import android.os.Bundle;
import android.widget.TextView;

import com.elbetia.ecu_r.SettingPackage.ServiceAgreementActivity;

/** 隐私政策：与服务协议相同的静态文字界面，换成隐私政策的标题和正文。 */
public class PrivacyPolicy extends ServiceAgreementActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ((TextView) findViewById(R.id.title)).setText(R.string.title_privacy_policy);
        ((TextView) findViewById(R.id.service_agreement_title)).setText(R.string.title_privacy_policy);
        ((TextView) findViewById(R.id.service_agreement_body)).setText(R.string.privacy_body);
    }
}
