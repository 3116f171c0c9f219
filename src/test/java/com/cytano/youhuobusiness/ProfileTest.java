/*
 * Opens the profile screen for worker 102 of task 1 with the extras the list adapters use. It
 * checks the fields loaded from the server, the phone number masked or shown according to
 * isShowContact, and the photo tap that opens the large-photo screen. The private open helper
 * builds the screen and waits until the user info reply has filled in the name.
 */
package com.cytano.youhuobusiness;

import static com.cytano.youhuobusiness.AdaptersTest.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.ImageView;
import android.widget.TextView;

import com.cytano.youhuobusiness.ui.LookPhotoActivity;
import com.cytano.youhuobusiness.ui.PersonalDataActivity;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

/** Job 15: a worker's profile, as the sign-up and hired lists open it. */
public class ProfileTest extends ServerTestBase {

    @Test
    public void showsWorkerWithMaskedPhoneAndPhotoOpensLookPhoto() {
        logIn();
        PersonalDataActivity profile = open(false);
        assertEquals("87", text(profile.findViewById(R.id.tv_credit)));
        assertEquals("5", text(profile.findViewById(R.id.tv_task_num)));
        assertEquals("认证中", text(profile.findViewById(R.id.tv_is_auth)));
        // The badge is compared by the resource id its drawable was created from, because
        // drawables have no value equality.
        assertEquals(R.drawable.level2_black,
                shadowOf(((ImageView) profile.findViewById(R.id.iv_level)).getDrawable()).getCreatedFromResId());
        TextView phone = profile.findViewById(R.id.tv_cellphone);
        // With isShowContact false, every digit after the first three is starred, and tapping the
        // number starts nothing.
        assertEquals("137********", phone.getText().toString());
        phone.performClick();
        assertNull(shadowOf(profile).getNextStartedActivity());

        profile.findViewById(R.id.civ_userphoto).performClick();
        Intent photo = shadowOf(profile).getNextStartedActivity();
        // The large-photo screen gets the avatar address in its "uri" extra.
        assertEquals("http://files.merchant-app.example/avatar/102.jpg", photo.getStringExtra("uri"));
        LookPhotoActivity look = Robolectric.buildActivity(LookPhotoActivity.class, photo).setup().get();
        assertEquals("查看大图", text(look.findViewById(R.id.btn_header_title)));
    }

    @Test
    public void contactShownWhenAllowedDials() {
        logIn();
        PersonalDataActivity profile = open(true);
        TextView phone = profile.findViewById(R.id.tv_cellphone);
        assertEquals("13700000102", phone.getText().toString());
        phone.performClick();
        Intent dial = shadowOf(profile).getNextStartedActivity();
        // ACTION_DIAL only opens the dialer with the number filled in, so the tap places no call
        // itself.
        assertEquals(Intent.ACTION_DIAL, dial.getAction());
        assertEquals("tel:13700000102", dial.getDataString());
    }

    /** Opens worker 102 of task 1 with the extras the adapters put; waits for /user/info. */
    private PersonalDataActivity open(boolean isShowContact) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), PersonalDataActivity.class)
                .putExtra("gid", 1).putExtra("uid", 102).putExtra("isShowContact", isShowContact);
        PersonalDataActivity profile = Robolectric.buildActivity(PersonalDataActivity.class, intent).setup().get();
        // The name is set only after the user info reply arrives, so its appearance marks the
        // screen as loaded.
        waitFor(() -> "李娜".equals(text(profile.findViewById(R.id.tv_userName))));
        return profile;
    }
}
