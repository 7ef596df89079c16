/*
 * Builds an ACTION_SENDTO intent whose mailto URI carries recipients, cc, bcc, subject and body.
 * create returns a fresh builder, addRecipient and setBody check and store values, and build
 * assembles the URI from the current state.
 */
package app.support;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.util.Patterns;

import java.util.LinkedHashSet;
import java.util.Set;

public final class MailIntentBuilder
{
    private final Context context;
    /**
     * LinkedHashSet keeps insertion order in the URI and ignores a repeated address.
     */
    private final Set<String> recipients;
    private final Set<String> ccRecipients;
    private final Set<String> bccRecipients;
    private String subject;
    private String body;

    private static <T> T requireNonNull(T obj)
    {
        if (obj == null)
        {
            throw new IllegalArgumentException("Argument must not be null");
        }
        return obj;
    }

    private MailIntentBuilder(Context context)
    {
        this.recipients = new LinkedHashSet<String>();
        this.ccRecipients = new LinkedHashSet<String>();
        this.bccRecipients = new LinkedHashSet<String>();
        this.context = requireNonNull(context);
    }

    private boolean appendParam(StringBuilder builder, String name, String value, boolean hasParams)
    {
        // A null value adds nothing and returns the flag unchanged; the flag picks '?' for the
        // first query parameter and '&' for later ones.
        if (value == null) return hasParams;
        builder.append(hasParams ? '&' : '?');
        builder.append(name);
        builder.append('=');
        builder.append(Uri.encode(value));
        return true;
    }

    private void checkEmail(String address)
    {
        requireNonNull(address);
        if (!Patterns.EMAIL_ADDRESS.matcher(address).matches()) throw new IllegalArgumentException("Argument is not a valid email address (according to Patterns.EMAIL_ADDRESS)");
    }

    static String encodeEmailAddress(String address)
    {
        int i = address.lastIndexOf('@');
        String localPart = address.substring(0, i);
        String domain = address.substring(i + 1);
        return Uri.encode(localPart) + '@' + Uri.encode(domain);
    }

    static String normalizeLineEndings(String text)
    {
        String str = text;
        // CRLF is collapsed first so it is not doubled, then lone CRs become LF, then every LF
        // becomes CRLF: "a\r\nb\rc\n" becomes "a\r\nb\r\nc\r\n".
        str = str.replaceAll("\r\n", "\n");
        str = str.replace('\r', '\n');
        str = str.replaceAll("\n", "\r\n");
        return str;
    }

    public MailIntentBuilder addRecipient(String address)
    {
        checkEmail(address);
        this.recipients.add(address);
        return this;
    }

    private boolean appendRecipientParam(StringBuilder builder, String name, Set<String> addresses, boolean hasParams)
    {
        if (addresses.isEmpty()) return hasParams;
        builder.append(hasParams ? '&' : '?');
        builder.append(name);
        builder.append('=');
        appendRecipients(builder, addresses);
        return true;
    }

    private Uri buildUri()
    {
        StringBuilder builder = new StringBuilder(1024);
        builder.append("mailto:");
        appendRecipients(builder, this.recipients);
        boolean started = appendRecipientParam(builder, "cc", this.ccRecipients, false);
        boolean continued = appendRecipientParam(builder, "bcc", this.bccRecipients, started);
        started = appendParam(builder, "subject", this.subject, continued);
        appendParam(builder, "body", this.body, started);
        return Uri.parse(builder.toString());
    }

    private void appendRecipients(StringBuilder builder, Set<String> addresses)
    {
        if (addresses.isEmpty()) return;
        for (String address : addresses) {
            builder.append(encodeEmailAddress(address));
            builder.append(',');
        }
        // Cuts the comma after the last address.
        builder.setLength(builder.length() - 1);
    }

    public MailIntentBuilder setBody(String text)
    {
        requireNonNull(text);
        this.body = normalizeLineEndings(text);
        return this;
    }

    public Intent build()
    {
        Uri uri = buildUri();
        return new Intent(Intent.ACTION_SENDTO, uri);
    }

    public static MailIntentBuilder create(Context context)
    {
        return new MailIntentBuilder(context);
    }
}
