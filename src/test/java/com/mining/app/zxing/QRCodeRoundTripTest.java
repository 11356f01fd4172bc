package com.mining.app.zxing;

import static org.junit.Assert.assertEquals;

import android.app.Application;
import android.graphics.Bitmap;

import com.google.zxing.BinaryBitmap;
import com.google.zxing.common.HybridBinarizer;
import com.google.zxing.qrcode.QRCodeReader;
import com.mining.app.zxing.decoding.RGBLuminanceSource;
import com.mining.app.zxing.util.QRCodeUtil;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class QRCodeRoundTripTest {
    @Test
    public void qrImageDecodesBackToItsText() throws Exception {
        String text = "http://weixin.qq.com/r/USng_CvEwXa_rW_b93xD-Zm9vYmFy";
        Bitmap qr = QRCodeUtil.createQRImage(text, 200, 200, null);
        BinaryBitmap bitmap = new BinaryBitmap(new HybridBinarizer(new RGBLuminanceSource(qr)));
        assertEquals(text, new QRCodeReader().decode(bitmap).getText());
    }
}
