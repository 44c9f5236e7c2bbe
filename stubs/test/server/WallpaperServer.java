/*
 * Stand-in for the wallpaper server behind root_url, SI_Img_Url and Big_Img_Url, which can't be had.
 * JDK only. It serves on localhost:8650 the index of the picture files of a folder, PAGE_SIZE names a
 * page, and each file's bytes under /small/ and /big/.
 * Run on its own: java stubs/test/server/WallpaperServer.java stubs/pictures
 */
package server;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.IOException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;

public class WallpaperServer
{
	public static final int PORT = 8650;
	public static final int PAGE_SIZE = 3;
	private final HttpServer http;

	public WallpaperServer(File folder) throws IOException
	{
		File[] files = folder.listFiles((dir, name) -> name.matches("(?i).+\\.(jpe?g|png|gif|bmp)"));
		Arrays.sort(files);
		Map<String, byte[]> pictures = new HashMap<String, byte[]>();
		// "N＃<picture count>＾<page 1>＾…", each page "<page number>｜name＿name＿…＿"
		StringBuilder pages = new StringBuilder();
		for (int i = 0; i < files.length; i++)
		{
			if (i % PAGE_SIZE == 0)
			{
				pages.append("＾").append(i / PAGE_SIZE + 1).append("｜");
			}
			pages.append(files[i].getName()).append("＿");
			pictures.put(files[i].getName(), Files.readAllBytes(files[i].toPath()));
		}
		int pageCount = (files.length + PAGE_SIZE - 1) / PAGE_SIZE;
		byte[] index = (pageCount + "＃" + files.length + pages).getBytes(StandardCharsets.UTF_8);

		http = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), PORT), 0);
		http.createContext("/index", exchange -> send(exchange, index));
		HttpHandler picture = exchange -> {
			String path = exchange.getRequestURI().getPath();
			send(exchange, pictures.get(path.substring(path.lastIndexOf('/') + 1)));
		};
		http.createContext("/small/", picture);
		http.createContext("/big/", picture);
		http.start();
	}

	static void send(HttpExchange exchange, byte[] body) throws IOException
	{
		if (body == null)
		{
			exchange.sendResponseHeaders(404, -1);
		} else
		{
			exchange.sendResponseHeaders(200, body.length);
			exchange.getResponseBody().write(body);
		}
		exchange.close();
	}

	public void stop()
	{
		http.stop(0);
	}

	public static void main(String[] args) throws IOException
	{
		new WallpaperServer(new File(args.length > 0 ? args[0] : "stubs/pictures"));
		System.out.println("wallpaper server stand-in on http://localhost:" + PORT);
	}
}
