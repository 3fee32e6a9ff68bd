package com.daldavel.module.spider.network;

import android.util.Base64;

import com.daldavel.module.util.Logger;
import com.daldavel.module.util.LoggerGroup;
import com.daldavel.module.util.WrapperUtility;

import java.io.IOException;
import java.nio.charset.UnsupportedCharsetException;
import java.security.spec.AlgorithmParameterSpec;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.StringEntity;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.util.EntityUtils;

public abstract class NetworkUtil {
    private static Logger logger = LoggerGroup.createLogger("Spider");
    private final static int cryptAlgorithmBit = 16;
    private final static String cryptAlgorithm = "AES";
    private final static String cryptMode = "CBC";
    private final static String cryptPadding = "PKCS7Padding";
    private final static String ENC_FORMAT = cryptAlgorithm+"/"+cryptMode+"/"+cryptPadding;
    // IV : 0으로 채워진 16바이트 고정 값
    private static AlgorithmParameterSpec spec = new IvParameterSpec(new byte[cryptAlgorithmBit]);

    private NetworkUtil() {
    };

    public static String processNetworkTask(String server, String sendMsg) throws SpiderException {

        if (sendMsg == null) {
            return null;
        }

        String recvMsg = null;
        String timeStamp = null;
        
        String sendMsg_encript = null;

        HttpPost httppost = null;
        
        // 1. 암호화
        // 1-1. Timestamp -> encrypt key  값 생성을 위한 timestamp 생성
        timeStamp = String.valueOf(System.currentTimeMillis());
        
        // 1-1. encript key 값 생성
        String encrpyptKey = WrapperUtility.getHashHex(timeStamp.getBytes(), "MD5");
        encrpyptKey = encrpyptKey.substring(0, cryptAlgorithmBit);
        
        // 1-2. encript할 sendMsg의 hash값 생성
        String oriMsg_hash = WrapperUtility.getHashHex(sendMsg.getBytes(), "MD5");
        
        try {
            sendMsg_encript = new String(Base64.encode(encrypt(encrpyptKey,sendMsg),Base64.CRLF));
        } catch (Exception e) {
            e.printStackTrace();
            throw new SpiderException(SpiderException.State.Encrypt);
        }
        
        HttpClient httpclient = new DefaultHttpClient(new BasicHttpParams());
        String response = null;
        try {
            StringEntity requestEntity = null;

            try {
                requestEntity = new StringEntity(sendMsg_encript,"UTF-8");
            }
            catch (UnsupportedCharsetException e) {
                e.printStackTrace();
            }

            httppost = new HttpPost(server);
            httppost.setHeader("Content-type", "text/html");

            httppost.setHeader("REQ-TIMESTAMP", timeStamp);
            httppost.setHeader("REQ-AUTHKEY", oriMsg_hash);
            
            httppost.setEntity(requestEntity);
            // Execute HTTP Post Request
            HttpResponse res = httpclient.execute(httppost);
            logger.d("[NetworkUtil][processNetworkTask]HttpResponseStatusCode="+res.getStatusLine().getStatusCode());
            if(res.getStatusLine().getStatusCode() == HttpStatus.SC_OK) {
                timeStamp = res.getFirstHeader("REQ-TIMESTAMP").getValue();
                oriMsg_hash = res.getFirstHeader("REQ-AUTHKEY").getValue();

                HttpEntity entity = res.getEntity();
                if (entity != null) {
                    response = EntityUtils.toString(entity);
                    entity.consumeContent();
                }
                
            }else {
                // some error .. status Code is not StatusCode.OK
                throw new SpiderException(SpiderException.State.HttpResponseStatusError);
            }
            
        }
        catch (RuntimeException e) {
            // In case of an unexpected exception you may want to abort
            // the HTTP request in order to shut down the underlying
            // connection and release it back to the connection manager.
            e.printStackTrace();
            if (httppost != null) {
                httppost.abort();
            }
        }
        catch (IOException e) {
            e.printStackTrace();
        }
        finally {
            httpclient.getConnectionManager().shutdown();
        }

        if (response != null) {
            // response 처리
            
            try {
                // 2. 복호화
                // 2-1. timeStamp -> dec key 값 생성을 위해 받은 timeStamp로 dec key값 생성 
                
                String decKey = WrapperUtility.getHashHex(timeStamp.getBytes(), "MD5");
                decKey = decKey.substring(0, cryptAlgorithmBit);

                // 2-2. response 데이터 디코딩
                // 2-3. 디코딩된 데이터의 hash 값이 맞는지 확인 (갱신된 hash 값과 받은 오리지날 hash값 비교)
                // 2-4. 받은 데이터 리턴                
                recvMsg = new String(decrypt(decKey, Base64.decode(response.getBytes(),Base64.CRLF)));
                
                String newHash = WrapperUtility.getHashHex(recvMsg.getBytes(), "MD5");
                if(!newHash.equals(oriMsg_hash)) {
                    throw new Exception("[NetworkUtil][processNetwork]resMsg hash value is wrong : "+newHash);
                }
            } catch(Exception e) {
                // wrong hash value
                // Decryption Failed
                e.printStackTrace();
                throw new SpiderException(SpiderException.State.Decrypt);
            }
        }
        
        return recvMsg;

    }

    // 16,24,32byte 길이의 키가 필요하다고 함.
    public static SecretKeySpec creaetSecretKey(String key) {
        // 키 생성
        return new SecretKeySpec(key.getBytes(), cryptAlgorithm);
    }

    // 암호화 : AES/CBC/PKCS7Padding - 대칭 암호화 알고리즘(128bit/CBC/PKCS7Padding)
    // 대칭 암호화 알고리즘 = 암호화키와 복호화키가 같은 암호기법
    // 부울함수를 이용한 일련의 Round를 사용
    // CBC(Cipher block chaining mode) - 이전의 암호화된 블럭을 현재 블럭암호에 이용
    // PKCS#7 padding = 패딩 바이트들의 값은 패딩되어진 바이트의 개수와 같음.
    public static byte[] encrypt(String key, String clear) throws Exception {
        SecretKeySpec secKey = creaetSecretKey(key);

        Cipher cipher = Cipher.getInstance(ENC_FORMAT);

        //*** ENCRYPT_MODE, 키, spec(IV) 셋팅...
        cipher.init(Cipher.ENCRYPT_MODE, secKey, spec);

        return cipher.doFinal(clear.getBytes());
    }

    // 복호화 : AES/CBC/PKCS7Padding - 대칭 암호화 알고리즘(128bit/CBC/PKCS7Padding)
    public static byte[] decrypt(String key, byte[] encrypted) throws Exception {
        SecretKeySpec secKey = creaetSecretKey(key);
        Cipher cipher = Cipher.getInstance(ENC_FORMAT);
        cipher.init(Cipher.DECRYPT_MODE, secKey, spec);
        return cipher.doFinal(encrypted);

    }
}
