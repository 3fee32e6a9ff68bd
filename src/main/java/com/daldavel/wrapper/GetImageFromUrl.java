package com.daldavel.wrapper;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.opengl.GLSurfaceView;
import android.text.TextUtils;
import android.util.Log;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.IntBuffer;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

/**
 * Fetches images for native code, through the file cache when possible, and delivers the results
 * on the GL thread.
 */
public class GetImageFromUrl {
	static private boolean		LOG = false;
	static private String 		LOG_TAG = "GetImageFromUrl";
	
    /**
     * Receives the image bytes along with the request's idx, cbRef and param. On failure it is
     * called with null data and zeros.
     */
    public native static void	jniResultGetImageFromUrl(String idx, int cbRef, byte[] imgData, int imgSize, int width, int height, int param);

    private GLSurfaceView glSurfaceView;
    
    public final static int ImgType_JPEG 	= 1;
    public final static int ImgType_PNG 	= 2;
    public final static int ImgType_RGBA 	= 3;

	public GetImageFromUrl(GLSurfaceView glSurfaceView) {
		this.glSurfaceView = glSurfaceView;
	}
	
	/**
	 * Width and height above 0 request scaling; imgType picks the output format passed to native
	 * code.
	 */
	public void getImage(String idx, String url, int imgType, int CBref, int width, int height, int param) {
		Log.d("ImageDebug", "getImage idx="+ idx + " url=" + url + " CBref=" + CBref + " width=" + width + " height=" + height + " param=" + param);
		getByteFromUrl( idx, url, imgType, CBref ,width, height, param );
	}

	// 캐시 파일이 있으면 그것을 쓰고, 없으면 URL에서 내려받는다.
	private void getByteFromUrl(final String index, final String url, final int imgType, final int cbRef, final int width, final int height, final int param) {
		Log.d("ImageDebug", "getByteFromUrl idx="+ index + " url=" + url + " CBref=" + cbRef + " width=" + width + " height=" + height + " param=" + param);
		
		// An empty url is reported to native code as a failure.
		if( TextUtils.isEmpty( url ) ) {
			LogI("url is Empty");
			resultPostImageFromUrl(index, url, imgType, width, height, param, null, cbRef);
		}else{
			new Thread() {
				public void run() {
					FileCache fileCache	= FileCache.getInstance();
					if( fileCache != null ) {
						try {
							// The cache key is the SHA-1 of idx+url, so the same url under a
							// different idx is cached separately.
							final String		filename	= SHA1(index+url);
							final byte[] byteImgData	= fileCache.loadCacheFile(filename);					
							// A cache hit returns the bytes as stored, already converted. The size
							// passed is the array length, and the dimensions passed are the ones
							// requested. Raw pixels do not carry their size, so a raw hit is used
							// only when the size was requested; else the image is fetched again.
							if( byteImgData != null && (width > 0 && height > 0 || imgType == ImgType_JPEG || imgType == ImgType_PNG) ){
								if(glSurfaceView!=null) {
									glSurfaceView.queueEvent(new Runnable() {
										@Override
										public void run() {
											jniResultGetImageFromUrl(index, cbRef, byteImgData, byteImgData.length, width, height, param);
										}
									});
								}
								// Returns even when glSurfaceView is null, so the download path
								// runs only on a cache miss or a hashing error.
								return;
							}
						} catch (NoSuchAlgorithmException e) {
							Log.d("CacheDebug",e.getMessage());
						} catch (UnsupportedEncodingException e) {
							Log.d("CacheDebug",e.getMessage());
						}
					}
						
					URL imgUrl = null;
					HttpURLConnection conn = null;
		
					InputStream is = null;
					ByteArrayOutputStream baos = new ByteArrayOutputStream();
					byte[] buf 		= new byte[8096];
					byte[] imgByte 	= null;
		
					try {
						imgUrl = new URL(url);
						conn = (HttpURLConnection) imgUrl.openConnection();			
			
						is = conn.getInputStream();			
						// Reads until read returns 0 or -1. Any exception leaves imgByte null,
						// which is then reported to native code as a failure.
						while (true) {
							int readLen = is.read(buf);
					
							if (readLen <= 0) {
								break;
							}
							baos.write(buf, 0, readLen);
						}
						imgByte = baos.toByteArray();
					} catch (Exception e) {
			
						e.printStackTrace();
					} finally {
						if (is != null) {
							try {
								is.close();
							} catch (IOException e) {			
							}
						}
			
						if (baos != null) {
							try {
								baos.close();
							} catch (IOException e) {
							}
						}
			
						if (conn != null) {
							try {
								conn.disconnect();
							} catch (Exception e) {
							}
						}
					}
					
					resultPostImageFromUrl(index, url, imgType, width, height, param, imgByte, cbRef);
				}
			}.start();
		}
	}
	
	/*
	 * 받은 이미지를 요청된 형식으로 변환하고 캐시에 저장한 뒤 네이티브로 넘긴다.
	 */
	private void resultPostImageFromUrl(final String index, final String url, final int imgType, final int Width, final int Height, final int param, byte[] imgData, final int cbRef) {
		Log.d("ImageDebug", "getByteFromUrl idx="+ index + " CBref=" + cbRef + " width=" + Width + " height=" + Height + " param=" + param);
		
		// byteArray를 Bitmap으로 변환함. Data that is no image is reported as a failure.
		Bitmap source = imgData != null ? BitmapFactory.decodeByteArray(imgData, 0, imgData.length) : null;
		if( source != null ){
			Bitmap scaledSrc = source;

			// A width or height of 0 or less keeps the decoded size.
			if (Width > 0 && Height > 0) {
				// Bitmap에 저장되어 있는 이미지의 resize 작업 함.
				scaledSrc = Bitmap.createScaledBitmap(source, Width, Height, true );
			}			

			// RGBA/ARGB 변환 시에 이용됨 
			Bitmap convertedBmp = null;

			// 최종적으로 byte배열로 받아 놓는 부분.
			byte [] imgByteData = null;
			
			// -------------------------------------------------------
			// JNI로 넘어가는 PARAMETER에 담을 IMAGE SIZE.
			int imgSize = 0;

			// JNI로 넘어가는 PARAMETER에 담을 IMAGE 넓이.
			int imgWidth = 0;

			// JNI로 넘어가는 PARAMETER에 담을 IMAGE 높이.
			int imgHeight = 0;

			ByteArrayOutputStream bao = null;

			// JPEG형태로 byte배열이 생성 할 때.
			if (imgType == ImgType_JPEG) {
				bao = new ByteArrayOutputStream();
				scaledSrc.compress(Bitmap.CompressFormat.JPEG, 100, bao);

				// byte배열에 JPEG 값을 저장함.
				imgByteData = bao.toByteArray();
				
				// byte배열의 크기.
				imgSize = bao.size();

				// byte배열의 이미지 넓이.
				imgWidth = scaledSrc.getWidth();

				// byte배열의 이미지 높이.
				imgHeight = scaledSrc.getHeight();
			}

			// PNG형태로 byte배열이 생성 할 때.
			else if (imgType == ImgType_PNG) {
				bao = new ByteArrayOutputStream();
				scaledSrc.compress(Bitmap.CompressFormat.PNG, 100,
						bao);

				// byte배열에 PNG 값을 저장함.
				imgByteData = bao.toByteArray();

				// byte배열의 크기.
				imgSize = bao.size();

				// byte배열의 이미지 넓이.
				imgWidth = scaledSrc.getWidth();

				// byte배열의 이미지 높이.
				imgHeight = scaledSrc.getHeight();
			}

			// RGBA형태로 byte배열이 생성 할 때.
			else if (imgType == ImgType_RGBA) {
				// Drawing onto an ARGB_8888 bitmap normalises any source config before the pixels
				// are read.
				convertedBmp = Bitmap.createBitmap(scaledSrc.getWidth(), scaledSrc.getHeight(), Bitmap.Config.ARGB_8888);
				Canvas convertRGBACanvas = new Canvas(convertedBmp);
				convertRGBACanvas.drawBitmap(scaledSrc, 0, 0, null);

				// byte배열의 크기.
				imgSize = convertedBmp.getRowBytes() * convertedBmp.getHeight();

				// byte배열의 이미지 넓이.
				imgWidth = convertedBmp.getWidth();

				// byte배열의 이미지 높이.
				imgHeight = convertedBmp.getHeight();

				// byte배열에 RGBA 값을 저장함.
				ByteBuffer buffer = ByteBuffer.allocate(imgSize);
				buffer.order(ByteOrder.BIG_ENDIAN);

				IntBuffer ib = buffer.asIntBuffer();
				int[] pixels = new int[imgWidth * imgHeight];
				convertedBmp.getPixels(pixels, 0, imgWidth, 0, 0, imgWidth, imgHeight);

				for (int i = 0; i < pixels.length; i++) {
					int argb = pixels[i];
					// Rotates ARGB into RGBA; for example, 0xFF112233 becomes 0x112233FF. The
					// big-endian order then writes the bytes as R, G, B, A.
					ib.put((argb << 8) | (argb >>> 24));
				}

				imgByteData = buffer.array();
			}

			else if(imgType == 4) {		
				convertedBmp = Bitmap.createBitmap(scaledSrc.getWidth(), scaledSrc.getHeight(), Bitmap.Config.ARGB_8888);
				Canvas convertRGBACanvas = new Canvas(convertedBmp);		
				convertRGBACanvas.drawBitmap(scaledSrc, 0, 0, null);
				// byte배열의 크기.
				imgSize = convertedBmp.getRowBytes() * convertedBmp.getHeight();
		
				// byte배열의 이미지 넓이.
				imgWidth = convertedBmp.getWidth();				
				// byte배열의 이미지 높이.
				imgHeight = convertedBmp.getHeight();
				// byte배열에 픽셀 값을 그대로 복사함.
				ByteBuffer buffer = ByteBuffer.allocate(imgSize);	
				convertedBmp.copyPixelsToBuffer(buffer);
				
				imgByteData = buffer.array();
			}

			// An unknown imgType leaves the data null with size 0, yet the callback is still
			// called with these values.
			if (imgByteData == null) {
				Log.i("CacheDebug","imgByteData is null");
			}
			Log.i("CacheDebug", "imgSize : " + imgSize);
			Log.i("CacheDebug", "imgWidth : " + imgWidth);
			Log.i("CacheDebug", "imgHeight : " + imgHeight);
			
			final byte[] imgByteData_ = imgByteData;
			final int imgSize_ = imgSize;
			final int imgWidth_ = imgWidth;
			final int imgHeight_ = imgHeight;

			// 변환된 byte 배열을 캐시 파일로 저장함.
			FileCache fileCache 	= FileCache.getInstance();
			if (fileCache != null) {
				try {
					final String	filename	= SHA1(index+url);
					// The converted bytes are cached, not the downloaded ones, so a cache hit
					// returns data in the format of the first request.
					fileCache.saveCacheFile(filename, imgByteData);
					Log.d("CacheDebug", "GetImageFromUrl save cache file!");
					
				} catch (NoSuchAlgorithmException e) {
					Log.d("CacheDebug",e.getMessage());
				} catch (UnsupportedEncodingException e) {
					Log.d("CacheDebug",e.getMessage());
				}
			}
			if(glSurfaceView != null){
				glSurfaceView.queueEvent(new Runnable() {			    
					@Override
					public void run() {
						jniResultGetImageFromUrl(index, cbRef, imgByteData_, imgSize_, imgWidth_, imgHeight_, param);
						}
					});
			}
			
			// Recycling is safe here because the native callback receives a byte copy, not the
			// bitmaps. When no scaling is done, scaledSrc is the same object as source.
			if(source != null) {source.recycle(); source = null;}
			if(scaledSrc != null) {scaledSrc.recycle(); scaledSrc=null;}
			if(convertedBmp != null) {convertedBmp.recycle(); convertedBmp=null;}
		}else{
			LogI("imgData is null");
			
			if(glSurfaceView != null){
				glSurfaceView.queueEvent(new Runnable() {			    
					@Override
					public void run() {
						jniResultGetImageFromUrl(index, cbRef, null, 0, 0, 0, 0);
						}
					});
			}
		}
	}
	
	private static void LogI(String message){
		if(LOG)
		{
			Log.i(LOG_TAG, message);	
		}
	}
	
	private static String convertToHex( byte[] data )
	{
        StringBuilder buf = new StringBuilder();
        for( byte b : data )
        {
        	// Emits the high nibble first and then the low one, so each byte becomes two lowercase
        	// hex characters.
        	int halfbyte = (b >>> 4) & 0x0F;
        	int two_halfs = 0;
        	do {
        		buf.append(((0 <= halfbyte) && (halfbyte <= 9)) ? (char) ('0' + halfbyte) : (char) ('a' + (halfbyte - 10)));
        		halfbyte = b & 0x0F;
        	} while(two_halfs++ < 1);
        }
        
        return buf.toString();
	}
			
	public static String SHA1( String text ) throws NoSuchAlgorithmException, UnsupportedEncodingException
	{
        MessageDigest md;
        md = MessageDigest.getInstance( "SHA-1" );
        // Uses ISO-8859-1 so that one char maps to one byte, which keeps text.length() equal to
        // the byte count.
        md.update( text.getBytes( "iso-8859-1" ), 0, text.length() );
        return convertToHex(md.digest());
    }		

}
