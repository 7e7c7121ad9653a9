/*
 * Runs a small HTTP server on loopback port 8888 that streams video files from a root folder to a
 * local player. ServerTask accepts connections on one pooled thread and hands each to a
 * ClientHandler on the same cached pool; handlers stay in the shared synchronized clients list
 * until they finish or are cancelled. A handler reads the request, takes the file path from the
 * VideoInfo query parameter and the start byte from the Range header, refuses paths outside root,
 * then writes a 206 header followed by file bytes XORed with a fixed key. seekTo moves the file
 * position of the first listed handler, and stop cancels the listener and every handler.
 */
package com.evvizo.newtiku.service;

import android.text.TextUtils;
import android.util.Log;

import java.io.Closeable;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.io.UnsupportedEncodingException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.ByteBuffer;
import java.nio.channels.FileChannel;
import java.nio.channels.ServerSocketChannel;
import java.nio.channels.SocketChannel;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class VideoProxyServer {

    /**
     * Each handler's own buffer is 1 MiB and is used both for the request and for the streamed
     * chunks.
     */
    private static final int BUFFER_SIZE = 1024 * 1024;

    private final ServerTask server;

    /**
     * Handlers still running; each removes itself in cancel(), and any iteration over the list
     * must hold its lock.
     */
    private final List<CancellableTask> clients;

    private final ExecutorService executor;

    /**
     * 只播放此文件夹里的文件
     */
    private final File root;

    /**
     * Submitting the server here means listening starts as soon as the object is built.
     */
    public VideoProxyServer(File root) {
        this.root = root;
        server = new ServerTask(8888, 1024);
        clients = Collections.synchronizedList(new ArrayList<CancellableTask>());
        executor = Executors.newCachedThreadPool();
        executor.submit(server);
    }

    /**
     * Cancelling only sets flags; each task stops at its next isCancelled check, and shutdown does
     * not interrupt running tasks.
     */
    public void stop() {

        server.cancel();
        synchronized (clients) {
            // Removing through the iterator before cancel() turns the list removal inside cancel()
            // into a no-op, so the iteration is not disturbed.
            for (Iterator<CancellableTask> it = clients.iterator(); it.hasNext(); ) {
                CancellableTask client = it.next();
                it.remove();
                client.cancel();
            }
        }
        executor.shutdown();
    }

    public void closeQuietly(Closeable closeable) {
        if (closeable != null) {
            try {
                closeable.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * XORs every byte of the backing array with the low 8 bits of key.
     */
    private void xorBuffer(ByteBuffer buffer, int key) {
        byte b[] = buffer.array();
        for (int i = 0; i < b.length; i++) {
            b[i] ^= key;
        }
    }

    public void seekTo(int position) {
        try {
            Log.e("position", String.valueOf(position));
            synchronized (clients) {
                // The oldest handler still in the list is the one moved; its channel stays null
                // until streamFile opens it.
                FileChannel channel = clients.isEmpty() ? null : ((ClientHandler) clients.get(0)).getFileChannel();
                if (channel != null) {
                    channel.position(position);
                }
            }
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    /**
     * 客户处理器
     */
    private class ClientHandler extends CancellableTask {

        private ByteBuffer buffer = ByteBuffer.allocate(BUFFER_SIZE);

        private final SocketChannel socket;

        private final List<CancellableTask> clients;

        FileChannel fileChannel = null;

        public ClientHandler(List<CancellableTask> clients, SocketChannel socket) {
            this.clients = clients;
            this.socket = socket;
        }

        @Override
        public void run() {

            // parse request and get header
            String header = readRequest();

            // Only GET requests are served; anything else just closes the socket.
            if (!TextUtils.isEmpty(header) && header.contains("GET") && !isCancelled()) {

                long rangeStart = parseRangeStart(header);

                String queryStr = extractQuery(header);
                if (!TextUtils.isEmpty(queryStr)) {
                    // Drops the leading '?' and splits into key=value pairs; a VideoInfo pair is
                    // used only if it splits into exactly two parts.
                    String[] params = queryStr.substring(1, queryStr.length()).split("&");
                    for (String p : params) {
                        if (p.startsWith("VideoInfo")) {
                            String[] pair = p.split("=");
                            if (pair.length == 2) {
                                String path;
                                try {
                                    path = URLDecoder.decode(pair[1], "utf-8");
                                    streamFile(path, rangeStart);
                                } catch (UnsupportedEncodingException e) {
                                    e.printStackTrace();
                                }
                            }
                        }
                    }
                }
            }
            // Runs on every path, so the socket is closed and the handler leaves the list once
            // streaming ends or the request is ignored.
            closeQuietly(socket);
            cancel();
        }


        /**
         * @return 客户端发来的请求文本，读取出错时为 null
         */
        private String readRequest() {
            StringBuilder headerBuilder = new StringBuilder();
            buffer.clear();
            int count;
            try {
                // Blocking reads wait for data; the loop ends at the blank line that closes the
                // headers, at end of stream, or on cancel.
                while ((count = socket.read(buffer)) > 0 && !isCancelled()) {
                    buffer.flip();
                    headerBuilder.append(new String(buffer.array(), 0, count));
                    buffer.clear();
                    // 请求头读完即停，不再等下一次读
                    if (headerBuilder.indexOf("\r\n\r\n") >= 0) break;
                }
            } catch (IOException e) {
                e.printStackTrace();
                return null;
            }
            return headerBuilder.toString();
        }

        /**
         * @param header 请求文本
         * @return long  //Range 头中的起始字节，没有时为 0
         */
        private long parseRangeStart(String header) {
            long start = 0L;
            if (!TextUtils.isEmpty(header)) {
                String[] lines = header.split("\r\n");
                for (String line : lines) {
                    if (line.contains("Range")) {
                        // Takes the text between the last '=' and the last '-': 'Range:
                        // bytes=1000-' yields 1000 and 'bytes=0-499' yields 0, so any range end is
                        // ignored.
                        line = line.substring(line.lastIndexOf("=") + 1, line.lastIndexOf("-"));
                        start = Long.valueOf(line);
                        break;
                    }
                }
            }
            return start;
        }

        /**
         * @param header 请求文本
         * @return String    从 "?" 到 " HTTP" 之前的查询串，如 ?VideoInfo=VideoPath
         */
        private String extractQuery(String header) {
            String query = "";
            if (!TextUtils.isEmpty(header)) {
                // For 'GET /?VideoInfo=%2Fa.mp4 HTTP/1.1' this yields '?VideoInfo=%2Fa.mp4'.
                query = header.substring(header.indexOf("?"), header.indexOf(" HTTP"));
            }
            return query;
        }


        /*
         *开始播放
         */
        private void streamFile(String path, long start) {
            try {
                File file = new File(path);
                // Compares canonical paths with a trailing separator, so '..' segments or links
                // that lead outside root, and root itself, get no response.
                if (!file.getCanonicalPath().startsWith(root.getCanonicalPath() + File.separator)) {
                    return;
                }
                fileChannel = new RandomAccessFile(file, "r").getChannel();
                long pos = start;
                long size = fileChannel.size();

                StringBuffer responseHeaderBuffer = new StringBuffer();
                // Always answers 206 from the start byte to the end of the file: size 10,000 with
                // start 1000 gives Content-Length 9000 and range 1000-9999/10000.
                responseHeaderBuffer.append("HTTP/1.1 206 Partial Content\r\n")
                        .append("Content-Type: video/mp4\r\n")
                        .append("Connection: Keep-Alive\r\n")
                        .append("Accept-Ranges: bytes\r\n")
                        .append("Content-Length: " + (size - pos) + "\r\n")
                        .append("Content-Range: bytes " + pos + "-" + (size - 1) + "/" + size + "\r\n")
                        .append("\r\n");
                Log.e("size", String.valueOf(size));

                buffer.clear();
                buffer.put(responseHeaderBuffer.toString().getBytes());
                buffer.flip();
                // write may send only part of the buffer, so it loops until everything is out.
                while (buffer.hasRemaining() && !isCancelled()) {
                    socket.write(buffer);
                }
                buffer.clear();

                fileChannel.position(pos);
                // The header above goes out as it is, and only file data is XORed here; reads
                // follow the channel's current position, so a seekTo from another thread changes
                // which bytes come next.
                while (fileChannel.read(buffer) != -1 && !isCancelled()) {
                    buffer.flip();
                    xorBuffer(buffer, 18);
                    while (buffer.hasRemaining() && !isCancelled()) {
                        socket.write(buffer);
                    }
                    buffer.clear();
                }
            } catch (FileNotFoundException e) {
                e.printStackTrace();
            } catch (IOException e) {
                e.printStackTrace();
            } finally {
                closeQuietly(fileChannel);
            }
        }

        public FileChannel getFileChannel() {
            return fileChannel;
        }

        /**
         * Besides setting the flag, removes this handler from the shared list so stop and seekTo
         * no longer see it.
         */
        @Override
        public void cancel() {
            super.cancel();
            clients.remove(this);
            Log.e("移除播放任务,剩余：", clients.size() + "");
        }
    }

    /**
     * 服务器任务
     */
    private class ServerTask extends CancellableTask {

        private final int port;

        private final int backlog;

        private ServerSocketChannel serverChannel;
        SocketChannel clientChannel;

        public ServerTask(int port, int backlog) {
            this.port = port;
            this.backlog = backlog;
        }

        @Override
        public void run() {
            try {
                serverChannel = ServerSocketChannel.open();
                // A non-blocking accept returns null when nothing is pending, so the loop keeps
                // polling isCancelled and ends soon after cancel().
                serverChannel.configureBlocking(false);
                // Bound to the loopback address, so only connections from this device are
                // accepted.
                serverChannel.socket().bind(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), backlog);

                while (!isCancelled()) {
                    clientChannel = serverChannel.accept();

                    try {
                        if (clientChannel != null) {
                            // 阻塞读写：请求未到齐时等待，而不是读到 0 字节就当作空请求
                            clientChannel.configureBlocking(true);
                            // Client task
                            ClientHandler client = new ClientHandler(clients, clientChannel);
                            clients.add(client);
                            executor.submit(client);
                        }
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }
            } catch (IOException e) {
                e.printStackTrace();
            } finally {
                // Closing the channel frees port 8888.
                closeQuietly(serverChannel);
            }
        }

    }

}
