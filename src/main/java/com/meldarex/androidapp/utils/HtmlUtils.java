/*
 * Saves wiki pages to external storage for offline reading. getHtmlPageAndReplaceUrl fetches a
 * page through openURL and parses it with Jsoup. It stores each image under WIKI_BASE/<wikiName>
 * along the image's own URL path and stores one stylesheet as style/style.css. It then rewrites
 * the tags to point at those local copies and writes the page beside them. Each download step logs
 * and swallows its own failures, so a page is still saved when some of its images or its
 * stylesheet could not be fetched.
 */
package com.meldarex.androidapp.utils;

import android.os.Environment;
import android.util.Log;

import java.io.BufferedInputStream;
import java.io.BufferedReader;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.UnsupportedEncodingException;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLDecoder;
import java.util.zip.GZIPInputStream;

import org.jsoup.Jsoup;
import org.jsoup.nodes.Document;
import org.jsoup.nodes.Element;
import org.jsoup.select.Elements;

public class HtmlUtils {
	
	private static boolean isSaveHtml = true;
	/**
	 * 获取指定wiki的html的内容
	 * @param url
	 */
	public static void getHtmlPageAndReplaceUrl(String wikiName, String url) {
		// Nothing is fetched or written when no save location is available.
		boolean isSDCard = FileUtils.checkSaveLocationExists();
		//判断URL是wiki的地址，或者后缀名是shtml -- 是wiki的index页，或者就是普通的文章
		if(isSDCard) {
				// Only pages under the wiki host, or any address ending in .shtml, are cached; all
				// others are ignored without a log.
				if(url.startsWith(Constants.URL_HOST) || url.endsWith(Constants.SHTML_SUF)) {
					try {
						isSaveHtml = true;
						// A read that fails partway throws, so no truncated page is saved. An empty
						// result skips parsing and saving.
						String html = openURL(url);
						if(!StringUtils.isEmpty(html)) {
							// The page's address is the base that relative links are read against.
							Document document = Jsoup.parse(html, url);
							// 一 ： 先处理文章中图片的保存，替换
							Elements imgElements = document.getElementsByTag("img");
							for(Element item : imgElements) {
								// A relative src is read against the page. An image whose src is
								// empty, or names nothing that can be fetched, is left as it is
								// and the rest of the page is still saved.
								if(StringUtils.isEmpty(item.attr("src"))) {
									continue;
								}
								String imageSrc = item.absUrl("src");
								URL imageUrl;
								try {
									imageUrl = new URL(imageSrc);
								} catch(MalformedURLException e) {
									continue;
								}
								String imagePath = imageUrl.getPath();
								
								downloadImages(wikiName, imageSrc, imagePath);
								
								// 原始html replace url
								item.attr("src", "." + imagePath);
							} 
							// 二 ： 处理css样式，下载样式表并替换链接，其它link标签移除
							Elements linkElements = document.getElementsByTag("link");
							for(Element item : linkElements) {
								String attrRel = item.attr("rel");
								// Every stylesheet shares one cached name, so only the first one
								// fetched is stored and all of them then point at that file; any
								// other link tag is dropped.
								if(!StringUtils.isEmpty(attrRel) && attrRel.equals("stylesheet")) {
									downloadLinkTag(wikiName, item);
									item.attr("href", "./"
											+ Constants.CSS_CACHE + "/" + Constants.CSS_NAME_SUF);
								} else {
									item.remove();
								}
							}
							html = document.outerHtml();
							if(html != null) {
								// The page is written under WIKI_BASE/<wikiName>, using the file
								// name FileUtils derives from the page address.
								saveHtmlPage(url, wikiName, Constants.WIKI_BASE, html);
							} else {
								Log.e("wikiapp", "获取网页失败！");
							}
						}
					} catch (IOException e) {
						e.printStackTrace();
					}
			}
		}
	}
	
	/**
	 * 返回URL页面的内容
	 * 
	 * @param pageURL
	 * @return 页面内容；读取失败时抛出 IOException，其它失败返回已读取的部分（可能为空）
	 */
	@SuppressWarnings("finally")
	public static String openURL(String pageURL) throws IOException {
		InputStream is = null;
		BufferedReader read = null; // 读取访问结果
		HttpURLConnection connection = null;
		StringBuilder pageHTML = new StringBuilder();
		boolean gzipped = false;
		try {
			URL url = new URL(pageURL);
			connection = (HttpURLConnection) url.openConnection();
			// Only the connect step is bounded, to 5 seconds; no read timeout is set here.
			connection.setConnectTimeout(5000);
			connection.setRequestProperty("User-Agent", "Mozilla/4.0 (compatible; MSIE 6.0; Windows NT 5.1;SV1)");
			// Reading this header sends the request; the body is unzipped only when the server
			// reported gzip.
			String contentEncoding = connection.getHeaderField("Content-Encoding");
			gzipped = contentEncoding != null && contentEncoding.toLowerCase().contains("gzip");
			// HttpURLConnection reports an error status such as 404 through FileNotFoundException;
			// the error stream is then read instead, so the error page body becomes the result.
			try{
				is = connection.getInputStream();
				if(gzipped) {
					read = new BufferedReader(new InputStreamReader(new GZIPInputStream(is)));
				} else {
					read = new BufferedReader(new InputStreamReader(is));
				}
			} catch(FileNotFoundException e) {
				is = connection.getErrorStream();
				if(gzipped) {
					read = new BufferedReader(new InputStreamReader(new GZIPInputStream(is)));
				} else {
					read = new BufferedReader(new InputStreamReader(is));
				}
			}
			String line = null;
			// Each line, the last included, ends with \r\n; the bytes are decoded with the
			// platform default charset.
			while ((line = read.readLine()) != null) {
				pageHTML.append(line);
				 pageHTML.append("\r\n");
			}
		} catch (Exception e) {
			System.out.println("open link fail:" + pageURL);
			e.printStackTrace();
			// Only IOExceptions reach the caller; any other failure returns whatever text was read
			// so far.
			if (e instanceof IOException) {
				throw (IOException) e;
			}
		} finally {
			if (connection != null) {
				connection.disconnect();
			}
			if(read != null) {
				read.close();
			}
			if(is != null) {
				is.close();
			}
		}
		return pageHTML.toString();
	}
	
	/**
	 * 处理css的文件的保存
	 * @param wikiName   wiki的名称不是url的方式
	 * @param link
	 * @throws MalformedURLException
	 */
	private static void downloadLinkTag(String wikiName, Element link) throws MalformedURLException {
		String cssName;
		String linkUrl;
		String cacheSaveDir;
		BufferedInputStream ins = null;
		FileOutputStream outs = null;
		// css文件的缓存目录
		cacheSaveDir = Constants.WIKI_BASE + File.separator + wikiName + File.separator + Constants.CSS_CACHE;
		cssName = Constants.CSS_NAME_SUF;
		// 判断css文件是否已经存在，如果有就不用下载了
		if(!FileUtils.checkFileFromPathExists(cacheSaveDir, cssName)) {
			File cacheFileDir = new File(cacheSaveDir);
			if(!cacheFileDir.exists()) {
				cacheFileDir.mkdirs();
			}
			// Read against the page, so a relative, protocol-relative or secure address is
			// fetched too.
			linkUrl = link.absUrl("href");
			// absUrl gives an empty string when the href cannot be resolved, so that case is only
			// logged.
			if(linkUrl.startsWith("http://") || linkUrl.startsWith("https://")) {
				URL url = new URL(linkUrl);
				try {
					File file = new File(cacheFileDir + File.separator +  cssName);
					ins = new BufferedInputStream(url.openStream());
					outs = new FileOutputStream(file);
					int n;
					while((n = ins.read()) != -1) {
						outs.write(n);
					}
				} catch (FileNotFoundException e) {
					e.printStackTrace();
				} catch (IOException e) {
					e.printStackTrace();
				} finally {
					FileUtils.closeInputStream(ins);
					FileUtils.closeOutputStream(outs);
				}
			} else {
				Log.i("wikiapp", "style link:" + linkUrl);
			}
		}
	}
	
	/**
	 * 判断文件是否位于指定目录之内
	 */
	private static boolean isInsideDir(File baseDir, File file) throws IOException {
		// Canonical paths resolve .. segments and symbolic links before the comparison.
		String basePath = baseDir.getCanonicalPath();
		String filePath = file.getCanonicalPath();
		// The added separator keeps out a sibling with a longer name: /wiki/abc is not inside
		// /wiki/ab, while /wiki/ab/x is.
		return filePath.equals(basePath) || filePath.startsWith(basePath + File.separator);
	}
	
	/**
	 * 判断存储卡是否可用读写
	 */
	private static boolean existSDCard() {
		// Returns true only for MEDIA_MOUNTED, the readable and writable state; read-only media
		// count as absent.
		if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED))
		{
			return true;
		} else {
			return false;
		}
	}
	
	/**
	 * html网页保存成文件
	 * @param url
	 * @param wikiName
	 * @param cacheSaveDir
	 * @param html
	 */
	private static void saveHtmlPage(String url, String wikiName, String cacheSaveDir, String html){
		byte[] bytes;
		String fileName;
		FileOutputStream outs = null;
		try {
			fileName = FileUtils.getNameByUrl(url);
			File htmlCacheFileDir = new File(cacheSaveDir + File.separator + wikiName);
			if(!htmlCacheFileDir.exists()) {
				htmlCacheFileDir.mkdirs();
			}
			File documentFile = new File(htmlCacheFileDir + File.separator + fileName);
			// Overwrites any earlier copy of the same page; the result of mkdirs is ignored, and a
			// failure to open the file is only logged.
			outs = new FileOutputStream(documentFile);
			bytes = html.getBytes();
			outs.write(bytes);
		} catch (FileNotFoundException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		} finally {
			FileUtils.closeOutputStream(outs);
		}
	}
	
	/**
	 * 下载图片到wiki的缓存目录
	 * @param imageSrc
	 * @param imagePath
	 * @throws MalformedURLException 
	 */
	public static void downloadImages(String wikiName, String imageSrc, String imagePath) throws MalformedURLException {
		String imageName;
		String imageCacheDir;
		BufferedInputStream ins = null;
		FileOutputStream outs = null;
		if(!StringUtils.isEmpty(imageSrc) && !StringUtils.isEmpty(imagePath)) {
			imageName = FileUtils.getNameByUrl(imagePath);
			if(imageName != null) {
				imageCacheDir = null;
				try {
					// Keeps the folder part up to and including the last slash, then decodes it:
					// /img/a%20b/x.png gives /img/a b/. With no slash the folder part is empty and
					// the image goes straight into the wiki folder.
					String decodeUrl = URLDecoder.decode(imagePath.substring(0, imagePath.lastIndexOf("/") + 1), "UTF-8");
					imageCacheDir = Constants.WIKI_BASE + File.separator + wikiName + File.separator + decodeUrl;
				} catch (UnsupportedEncodingException e) {
					e.printStackTrace();
				}
				
				if(imageCacheDir != null) {
					try {
						File wikiDir = new File(Constants.WIKI_BASE + File.separator + wikiName);
						File target = new File(imageCacheDir + File.separator + imageName);
						// After decoding, the path may hold .. segments or encoded slashes; any
						// target that would land outside WIKI_BASE/<wikiName> is refused.
						if(!isInsideDir(wikiDir, target)) {
							Log.i("wikiapp", "image path outside wiki dir:" + imagePath);
							return;
						}
					} catch (IOException e) {
						e.printStackTrace();
						return;
					}
				}
				
				// 判断图片是否已经存在，如果有就不用下载了
				if(!FileUtils.checkFileFromPathExists(imageCacheDir, imageName)) {
					URL url = new URL(imageSrc);
					File cacheFileDir = new File(imageCacheDir);
					if(!cacheFileDir.exists()) {
						if(!cacheFileDir.mkdirs()) {
							return;
						}
					}
					try {
						File file = new File(imageCacheDir + File.separator + imageName);
						ins = new BufferedInputStream(url.openStream());
						outs = new FileOutputStream(file);
						// Copies in 1 KB blocks until the stream ends.
						byte[] buf = new byte[1024];
						int n;
						while((n = ins .read(buf)) != -1) {
							outs.write(buf, 0, n);
						}
					} catch (MalformedURLException e) {
						e.printStackTrace();
					} catch (FileNotFoundException e) {
						e.printStackTrace();
					} catch (IOException e) {
						e.printStackTrace();
					} finally {
						FileUtils.closeInputStream(ins);
						FileUtils.closeOutputStream(outs);
					}
				}
			}
		}
	}
}
