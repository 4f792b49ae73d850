package com.garrovo.uuaid;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.widget.TextView;

import org.junit.Test;

public class AccountTest extends AppCase {

    @Test
    public void loginOpensIndexWithUserAndFirstCar() throws Exception {
        IndexActivity index = index();
        assertEquals("zhangsan", ((TextView) index.findViewById(R.id.txt_user)).getText().toString());
        assertTrue(host.waitFor(() -> "京A12345".equals(((TextView) index.findViewById(R.id.btn_in_car_list)).getText().toString()), 5000));
        assertEquals("7", prefs().getString("car_id", ""));
    }
}
