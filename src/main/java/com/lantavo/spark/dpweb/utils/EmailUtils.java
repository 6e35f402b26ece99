/*
 * Opens an email app chooser from a mailto link. The link is parsed into recipient, subject and
 * body, and sendEmail rebuilds them into an encoded mailto URI on an ACTION_SENDTO intent, also
 * passing subject and body as extras. If URI parsing throws, plain string slicing of the decoded
 * link is used instead, and if that fails too nothing happens.
 */
package com.lantavo.spark.dpweb.utils;

import kotlin.text.StringsKt;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;

public final class EmailUtils {
    public static final EmailUtils instance = new EmailUtils();

    private EmailUtils() {
    }

    public static void openMailtoUrl(Activity context, String url) {
        try {
            Uri mailtoUri = Uri.parse(StringsKt.replace(url, "mailto:", "mailto://", false));
            String to = mailtoUri.getAuthority() != null ? mailtoUri.getAuthority() : "";
            String subject = mailtoUri.getQueryParameter("subject") != null ? mailtoUri.getQueryParameter("subject") : "";
            String body = mailtoUri.getQueryParameter("body") != null ? mailtoUri.getQueryParameter("body") : "";
            sendEmail(context, to, subject, body);
            return;
        } catch (Exception e) {
            try {
                String content = Uri.decode(url);
                // Each substring call falls back to the whole string when its delimiter is
                // missing. Without "subject=", the subject becomes the entire decoded link.
                String afterMailto = StringsKt.substringAfter(content, "mailto:", content);
                String to = StringsKt.substringBefore(afterMailto, "?", afterMailto);
                String afterSubject = StringsKt.substringAfter(content, "subject=", content);
                String subject = StringsKt.substringBefore(afterSubject, "&", afterSubject);
                // The body is everything after "body=", including any parameters that follow it.
                String body = StringsKt.substringAfter(content, "body=", content);
                sendEmail(context, to, subject, body);
                return;
            } catch (Exception ignored) {
                return;
            }
        }
    }

    public static void sendEmail(Activity context, String to, String subject, String body) {
        try {
            // Subject and body are percent-encoded, but the recipient is inserted as it is.
            String mailtoUrl = "mailto:" + to + "?subject=" + Uri.encode(subject) + "&body=" + Uri.encode(body);
            Intent intent = new Intent(Intent.ACTION_SENDTO);
            intent.setData(Uri.parse(mailtoUrl));
            intent.putExtra(Intent.EXTRA_SUBJECT, subject);
            intent.putExtra(Intent.EXTRA_TEXT, body);
            // Any exception from building or starting the chooser is swallowed, so the caller gets
            // no sign of failure.
            context.startActivity(Intent.createChooser(intent, "Select Email Client"));
        } catch (Exception ignored) {
        }

    }
}
