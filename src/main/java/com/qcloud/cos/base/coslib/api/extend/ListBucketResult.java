/*
 * Turns a bucket-list XML response into an owner, a list of buckets and paging numbers.
 * parseResponseBody resets the bucket holder and hands the body stream to parseBody, which walks
 * pull-parser events and writes straight into the passed result. Parser, I/O and number-format
 * errors are rethrown as client exceptions.
 */
package com.qcloud.cos.base.coslib.api.extend;

import android.util.Xml;

import com.tencent.cos.xml.common.ClientErrorCode;
import com.tencent.cos.xml.exception.CosXmlClientException;
import com.tencent.cos.xml.exception.CosXmlServiceException;
import com.tencent.cos.xml.model.CosXmlResult;
import com.tencent.cos.xml.model.tag.ListAllMyBuckets;
import com.tencent.qcloud.core.http.HttpResponse;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

public class ListBucketResult extends CosXmlResult {
    /**
     * The paging values stay -1 unless the response carries the matching Offset, Count or
     * TotalCount element.
     */
    public int offset = -1;
    public int count = -1;
    public int totalCount = -1;
    public ListAllMyBuckets listAllMyBuckets;

    public ListBucketResult() {
        this.listAllMyBuckets = new ListAllMyBuckets();
    }

    @Override
    public void parseResponseBody(HttpResponse response) throws CosXmlServiceException, CosXmlClientException {
        super.parseResponseBody(response);
        try {
            // A new holder is made on each parse, so a reused result never keeps the owner or
            // buckets from an earlier response.
            this.listAllMyBuckets = new ListAllMyBuckets();
            parseBody(response.byteStream(), this);
        } catch (XmlPullParserException e) {
            throw new CosXmlClientException(ClientErrorCode.SERVERERROR.getCode(), e);
        } catch (IOException e) {
            throw new CosXmlClientException(ClientErrorCode.IO_ERROR.getCode(), e);
        } catch (NumberFormatException e) {
            // parseBody throws this when an Offset, Count or TotalCount value is not an integer;
            // it is reported as IO_ERROR, like stream failures.
            throw new CosXmlClientException(ClientErrorCode.IO_ERROR.getCode(), e);
        }
    }

    /**
     * Matches tag names case-insensitively and keeps one bucket open at a time. A text-bearing
     * element is read by advancing once to its text, after which the loop's next call lands on its
     * end tag.
     */
    public static void parseBody(InputStream inputStream, ListBucketResult listBucketResult) throws XmlPullParserException, IOException, NumberFormatException {
        XmlPullParser pullParser = Xml.newPullParser();
        pullParser.setInput(inputStream, "UTF-8");
        String currentTagName;
        int event = pullParser.getEventType();
        ListAllMyBuckets.Bucket bucket = null;
        while (event != XmlPullParser.END_DOCUMENT) {
            currentTagName = pullParser.getName();
            switch (event) {
                case XmlPullParser.START_TAG:
                    if (currentTagName.equalsIgnoreCase("Owner")) {
                        listBucketResult.listAllMyBuckets.owner = new ListAllMyBuckets.Owner();
                        break;
                    }
                    else if (currentTagName.equalsIgnoreCase("ID")) {
                        // ID and DisplayName expect an Owner start tag earlier in the document,
                        // since they write into the owner that tag created.
                        pullParser.next();
                        listBucketResult.listAllMyBuckets.owner.id = pullParser.getText();
                        break;
                    }
                    else if (currentTagName.equalsIgnoreCase("DisplayName")) {
                        pullParser.next();
                        listBucketResult.listAllMyBuckets.owner.disPlayName = pullParser.getText();
                        break;
                    }
                    else if (currentTagName.equalsIgnoreCase("Buckets")) {
                        listBucketResult.listAllMyBuckets.buckets = new ArrayList<>();
                        break;
                    }
                    else if (currentTagName.equalsIgnoreCase("Bucket")) {
                        bucket = new ListAllMyBuckets.Bucket();
                        break;
                    }
                    else if (currentTagName.equalsIgnoreCase("Name")) {
                        // Name, Location and CreationDate fill the bucket opened by the last
                        // Bucket start tag, so they are expected inside a Bucket element.
                        pullParser.next();
                        bucket.name = pullParser.getText();
                    }
                    else if (currentTagName.equalsIgnoreCase("Location")) {
                        pullParser.next();
                        bucket.location = pullParser.getText();
                    }
                    else if (currentTagName.equalsIgnoreCase("CreationDate")) {
                        pullParser.next();
                        bucket.createDate = pullParser.getText();
                    } else if ("Offset".equalsIgnoreCase(currentTagName)) {
                        pullParser.next();
                        // Text that is not an integer makes Integer.parseInt throw
                        // NumberFormatException; <Offset>10</Offset> sets offset to 10.
                        listBucketResult.offset = Integer.parseInt(pullParser.getText());
                    } else if ("Count".equalsIgnoreCase(currentTagName)) {
                        pullParser.next();
                        listBucketResult.count = Integer.parseInt(pullParser.getText());
                    } else if ("TotalCount".equalsIgnoreCase(currentTagName)) {
                        pullParser.next();
                        listBucketResult.totalCount = Integer.parseInt(pullParser.getText());
                    }
                    break;
                case XmlPullParser.END_TAG:
                    // A closed Bucket is appended to the list created at the Buckets start tag, so
                    // Bucket elements are expected inside Buckets. Clearing the reference keeps
                    // later tags from touching the finished bucket.
                    if (pullParser.getName().equalsIgnoreCase("Bucket")) {
                        listBucketResult.listAllMyBuckets.buckets.add(bucket);
                        bucket = null;
                    }
                    break;
            }
            event = pullParser.next();
        }
    }

    @Override
    public String printResult(){
        // The constructor and each parse set listAllMyBuckets, so the base printout is used only
        // if a caller nulls this public field.
        if(listAllMyBuckets != null){
            return listAllMyBuckets.toString();
        }
        return super.printResult();
    }
}
