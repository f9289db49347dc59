/*
 * Serves one accepted socket connection on its own thread, first as a data reader and, on request,
 * as a results writer. run reads 4096-byte chunks. A chunk with the header tag starts a sized
 * message, which readData completes, splits into name, command and payload, and queues as
 * TransmissionData on the shared DataSourceServer. Chunks without the tag are read as text
 * commands such as ping, film-stack queries and bye. A "$read" chunk ends the read loop, and the
 * thread then streams results polled from the server. Errors go back into the server's results
 * queue, and repeated failures close the socket and ask the server to restart the matching side.
 */
package lordano.io;

import java.io.BufferedInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.PrintStream;
import java.net.InetAddress;
import java.net.Socket;
import java.net.SocketException;
import java.util.Date;

import org.apache.commons.lang.StringUtils;
import org.apache.log4j.Category;

import lordano.utils.LordaNoException;
import lordano.utils.UtilsLeo;

final class SocketHandler extends Thread {
    private static Category log;
    private DataSourceServer server;
    private Socket socket;
    /**
     * Sender name taken from a "$Name$...;" first line. It is kept across messages on this
     * connection, so a later message without a name line reuses it; a generated name is used only
     * when none was ever parsed.
     */
    private String name;
    /**
     * Command of the message being parsed; parseCommand resets it to null on every call.
     */
    private String command;
    /**
     * Set once a "$read" chunk arrives; it ends the read loop and decides which loop flag
     * closeConnection clears.
     */
    private boolean resultsRequested;
    /**
     * Controls the read loop in run; closeConnection clears it when results were not requested.
     */
    private boolean running;
    /**
     * Controls the polling loop in sendResults; set at the start of each results attempt and
     * cleared by closeConnection in results mode.
     */
    private boolean sendingResults;
    /**
     * Milliseconds readData may keep waiting for the rest of a message; the constructor sets it to
     * 5000.
     */
    private long timeout;
    /**
     * Largest message size a header may declare; the buffer for the message is allocated at the
     * declared size before any of it is read.
     */
    private static final int MAX_MESSAGE_SIZE = 64 * 1024 * 1024;

    static {
        SocketHandler.log = Category.getInstance("lordano.io.SocketHandler");
    }

    SocketHandler(final Socket socket) {
        super();
        this.name = null;
        this.command = null;
        this.resultsRequested = false;
        this.server = DataSourceServer.instance();
        this.socket = socket;
        SocketHandler.log.info("Started socket handler");
        this.running = true;
        this.timeout = 5000L;
    }

    /**
     * Returns the index where RemoteCommandDefinition.HEADER_TAG starts within the first msgSize
     * bytes, or -1 when it is not found there.
     */
    private static int findHeaderIndex(final byte[] msg, final int msgSize) {
        int idx2 = -1;
        final byte[] headerTag = RemoteCommandDefinition.HEADER_TAG;
        // With fewer bytes than the tag length, the initial -1 is returned.
        if (msgSize >= headerTag.length) {
            int idx3 = 0;
            while (idx3 < msgSize) {
                // Only the first byte equal to the tag's first byte is tried; if the bytes after
                // it differ, -1 is returned instead of searching further.
                if (msg[idx3] == headerTag[0]) {
                    idx2 = idx3;
                    break;
                }
                ++idx3;
            }
            if (msgSize - idx2 >= headerTag.length) {
                for (int idx4 = 1; idx4 < headerTag.length; ++idx4) {
                    if (msg[idx2 + idx4] != headerTag[idx4]) {
                        return -1;
                    }
                }
                return idx2;
            }
            return -1;
        }
        return idx2;
    }

    /**
     * Parses the decimal text from ind up to the next newline (byte 10) into an int, e.g. "1024"
     * then a newline gives 1024. Returns -1 when no newline follows ind within size bytes.
     */
    private static int parseMessageSize(final byte[] message, final int ind, final int size) {
        int idx = -1;
        int end = -1;
        for (int i = ind; i < size; ++i) {
            if (message[i] == 10) {
                end = i;
                break;
            }
        }
        if (end != -1) {
            final byte[] sizeTemp = new byte[end - ind];
            System.arraycopy(message, ind, sizeTemp, 0, sizeTemp.length);
            final String msSizeString = new String(sizeTemp);
            // The method declares no throws clause, so this exception is unchecked; in run it
            // reaches the general Exception handler, which reports it and counts it as an error.
            if (!UtilsLeo.isIntegerString(msSizeString)) {
                SocketHandler.log.error("Invalid message size section: " + msSizeString + " is not a valid number");
                throw new LordaNoException("SocketHandler:", "Invalid message size section", msSizeString + " is not a valid number");
            }
            idx = Integer.parseInt(msSizeString);
        }
        return idx;
    }

    /**
     * Reads the optional command line that follows the name line.
     * Returns the index of the command line's end, or nameIdx if no command was found.
     */
    private int parseCommand(final byte[] message, final int nameIdx) {
        int end = nameIdx;
        this.command = null;
        if (message.length > nameIdx) {
            // With nameIdx of -1 (no name line), the scan starts at index 0, so a command may also
            // sit on the first line.
            for (int i = nameIdx + 1; i < message.length; ++i) {
                if (message[i] == 10) {
                    end = i;
                    break;
                }
            }
        }
        if (end > nameIdx) {
            // The copy leaves out both newlines around the line; e.g. nameIdx 10 and end 23 copy
            // bytes 11 to 22.
            final byte[] temp = new byte[end - nameIdx - 1];
            System.arraycopy(message, nameIdx + 1, temp, 0, temp.length);
            final String cmdTemp = new String(temp);
            final int idx;
            if ((idx = cmdTemp.indexOf("$Command$")) != -1) {
                // 9 is the length of "$Command$", so the rest of the line is the command.
                this.command = cmdTemp.substring(idx + 9);
            }
        }
        // A missing or blank command moves end back, so that line stays part of the payload.
        if (StringUtils.isBlank(this.command)) {
            end = nameIdx;
        }
        return end;
    }

    /**
     * Reads the sender name from the first line of the data.
     * Returns the index of the first line's end, or -1 if no name was found.
     */
    private int parseName(final byte[] message, final int headerIdx) {
        int msgSizeIdx = -1;
        // headerIdx is only the scan limit, and readData passes the full message length; a limit
        // of 0 returns -1 without touching the name.
        if (headerIdx > 0) {
            for (int i = 0; i < headerIdx; ++i) {
                if (message[i] == 10) {
                    msgSizeIdx = i;
                    break;
                }
            }
            if (msgSizeIdx != -1) {
                // The copy includes the newline, but the name must end at a ';' before it.
                final byte[] nameTemp = new byte[msgSizeIdx + 1];
                System.arraycopy(message, 0, nameTemp, 0, nameTemp.length);
                final String nameTempStr = new String(nameTemp);
                final int nameTagIdx;
                if ((nameTagIdx = nameTempStr.indexOf("$Name$")) != -1) {
                    // 6 is the length of "$Name$"; the name runs to the next ';' (char 59), so
                    // "$Name$abc;" gives abc.
                    final int strIdx = nameTagIdx + 6;
                    final int nameEnd;
                    if ((nameEnd = nameTempStr.indexOf(59, strIdx)) != -1) {
                        this.name = nameTempStr.substring(strIdx, nameEnd);
                    }
                }
            }
            // With no name at all, a time-based name is used and -1 is returned, so the first line
            // is not stripped from the payload.
            if (StringUtils.isBlank(this.name)) {
                this.name = "DataServer:" + String.valueOf(new Date().getTime());
                msgSizeIdx = -1;
            }
            return msgSizeIdx;
        }
        return msgSizeIdx;
    }

    /**
     * Loops while sendingResults, polling the server every 500 ms until a result is queued, then
     * writes it followed by "$<byte count>$eof"; a 42-byte result is followed by "$42$eof". It
     * returns only after sendingResults has been cleared.
     */
    private void sendResults(final PrintStream out) throws IOException, InterruptedException {
        while (this.sendingResults) {
            while (!this.server.hasResults()) {
                Thread.sleep(500L);
            }
            final String msg = this.server.getResults();
            final byte[] rBytes = msg.getBytes();
            final String recvMsg = "$" + String.valueOf(rBytes.length) + "$eof";
            final byte[] recvBytes = recvMsg.getBytes();
            out.write(rBytes);
            out.write(recvBytes);
            out.flush();
            // PrintStream does not throw on write failures, so checkError is the only sign of one.
            // The result is put back on the server queue, and the IOException lets run count the
            // failure.
            if (out.checkError()) {
                this.server.addResults(msg);
                throw new IOException("Results could not be written to the socket");
            }
            SocketHandler.log.info("Results are send");
            SocketHandler.log.info(msg + recvMsg);
        }
    }

    /**
     * Fills message from startIdx to its end, where startIdx bytes were already copied from the
     * header chunk, then parses and queues the message. Returns the byte count now held, which run
     * compares with the declared size.
     */
    private int readData(final InputStream in, final byte[] message, final int startIdx) throws IOException {
        final int mSize = message.length;
        int lc = startIdx;
        // If startIdx already equals the length, the zero-length read returns 0 and lc becomes the
        // full size at once.
        if ((lc = in.read(message, startIdx, message.length - startIdx)) != -1) {
            lc += startIdx;
        }
        if (lc != mSize) {
            final long tstart = System.currentTimeMillis();
            // keep reading until the buffer is full or the timeout has passed without data
            while (lc != mSize) {
                final int readBytes;
                if ((readBytes = in.read(message, lc, mSize - lc)) > 0) {
                    lc += readBytes;
                    continue;
                }
                // The elapsed time is checked only after a read returns no bytes, and it is
                // measured from tstart, not from the last data received.
                if (System.currentTimeMillis() - tstart > this.timeout) {
                    break;
                }
            }
        }
        // Only a completely filled buffer is parsed and queued; a short message is reported only
        // through the returned count.
        if (lc == mSize) {
            SocketHandler.log.info("Transmitted data read: size= " + mSize + " bytes");
            // For "$Name$abc;", newline, "$Command$run", newline, "DATA": nameIdx is 10, cmdIdx is
            // 23, and the payload is the 4 bytes from index 24.
            final int nameIdx = this.parseName(message, lc);
            final int cmdIdx = this.parseCommand(message, nameIdx);
            // cmdIdx above 0 means a name line, a command line or both were found, and only the
            // bytes after that line are queued.
            if (cmdIdx > 0) {
                final byte[] temp = new byte[message.length - (cmdIdx + 1)];
                System.arraycopy(message, cmdIdx + 1, temp, 0, temp.length);
                final TransmissionData data = new TransmissionData();
                data.setData(temp);
                data.setName(this.name);
                if (StringUtils.isNotBlank(this.command)) {
                    data.setCommand(this.command);
                }
                this.server.dataQueue.add(data);
                SocketHandler.log.info("Data is added: size= " + temp.length + " bytes");
            }
            else {
                // Otherwise the whole message, first line included, is queued without a command.
                final TransmissionData data = new TransmissionData();
                data.setData(message);
                data.setName(this.name);
                this.server.dataQueue.add(data);
                SocketHandler.log.info("Data is added: size= " + message.length + " bytes; Name= " + this.name);
            }
            // The event is raised only after the item is already on dataQueue.
            this.server.firePropertyChange("DATA_RECEIVED", false, true);
        }
        return lc;
    }

    /**
     * Flushes pending output, waits two seconds, and closes both streams and the socket. It then
     * clears sendingResults in results mode or running otherwise, so the current loop ends even
     * when a close fails.
     */
    private void closeConnection(final PrintStream ps, final InputStream inputIS) {
        try {
            ps.flush();
            Thread.sleep(2000L);
            inputIS.close();
            ps.close();
            this.socket.close();
        }
        catch (Exception excp) {
            // errors while closing are ignored; the loop flag is cleared below in any case
        }
        finally {
            if (this.resultsRequested) {
                this.sendingResults = false;
            }
            else {
                this.running = false;
            }
        }
    }

    /**
     * Reads chunks until running is cleared or a "$read" chunk arrives. If results were requested,
     * it then serves results until sending fails more than three times in a row.
     */
    @Override
    public final void run() {
        BufferedInputStream input;
        PrintStream output;
        try {
            input = new BufferedInputStream(this.socket.getInputStream());
            output = new PrintStream(this.socket.getOutputStream());
            SocketHandler.log.info("Connected to: " + InetAddress.getLocalHost().getHostName() + ":" + this.socket.getLocalPort() + "From " + this.socket.getInetAddress().getHostName() + ":" + this.socket.getPort());
        }
        catch (IOException ioer) {
            SocketHandler.log.error("Problems getting a data stream from the socket", ioer);
            // Without streams, the thread ends at once.
            return;
        }
        catch (Exception excp) {
            SocketHandler.log.error("Problems getting a data stream from the socket", excp);
            return;
        }
        // bytesRead and currentBytesRead outlive the read loop so the chunk that requested results
        // can be echoed back afterwards.
        byte[] bytesRead = new byte[4096];
        int currentBytesRead = 0;
        // Count of consecutive failures; it is reset only when an iteration reaches the bottom of
        // the loop body.
        int errorCount = 0;
        while (this.running) {
            try {
                currentBytesRead = 0;
                // A read of 0 or -1 bytes sleeps 200 ms and tries again.
                if ((currentBytesRead = input.read(bytesRead)) > 0) {
                    final int headerIdx = findHeaderIndex(bytesRead, currentBytesRead);
                    if (headerIdx >= 0) {
                        final int iIdx = headerIdx + RemoteCommandDefinition.HEADER_TAG.length;
                        final int messageSize = parseMessageSize(bytesRead, iIdx, currentBytesRead);
                        // Both -1 (no newline after the tag) and a declared size of 0 are
                        // reported, and the rest of the chunk is dropped.
                        if (messageSize <= 0) {
                            SocketHandler.log.error("Incorrect message format: no message size is found in the header");
                            this.server.addResults(ResultsMessageCreator.createErrorDataString(this.name, 1, "Incorrect message format: no message size is found in the header"));
                            continue;
                        }
                        // An oversize declaration is reported and its chunk dropped; any further
                        // bytes of that message are later read as new chunks.
                        if (messageSize > MAX_MESSAGE_SIZE) {
                            SocketHandler.log.error("Incorrect message format: message size " + messageSize + " exceeds " + MAX_MESSAGE_SIZE + " bytes");
                            this.server.addResults(ResultsMessageCreator.createErrorDataString(this.name, 1, "Incorrect message format: message size exceeds " + MAX_MESSAGE_SIZE + " bytes"));
                            continue;
                        }
                        // Message data begins after the newline that ends the size text; a
                        // positive size means parseMessageSize already found that newline.
                        int startPoint = 0;
                        for (int i = iIdx; i < currentBytesRead; ++i) {
                            if (bytesRead[i] == 10) {
                                startPoint = i + 1;
                                break;
                            }
                        }
                        final byte[] tmpBytes = new byte[messageSize];
                        // Bytes already read after the size line go to the front of tmpBytes, so
                        // readData fetches only the remainder.
                        if (startPoint < currentBytesRead) {
                            System.arraycopy(bytesRead, startPoint, tmpBytes, 0, currentBytesRead - startPoint);
                        }
                        final int lC = readData(input, tmpBytes, currentBytesRead - startPoint);
                        try {
                            // The acknowledgement compares bytes held with bytes declared, e.g.
                            // "Received$100$ bytes Send$100$"; a mismatch is also queued as an
                            // error result with code 9.
                            output.println("Received$" + lC + "$ bytes Send$" + messageSize + "$");
                            output.flush();
                            SocketHandler.log.info("sending info: Read $" + lC + "$ bytes");
                            if (lC != messageSize) {
                                this.server.addResults(ResultsMessageCreator.createErrorDataString(this.name, 9, "Received$" + lC + "$ bytes Send$" + messageSize + "$"));
                            }
                        }
                        catch (Exception excp) {
                            SocketHandler.log.error("Problem writing to output stream", excp);
                            this.server.addResults(ResultsMessageCreator.createErrorDataString(this.name, 8, excp.getMessage()));
                        }
                        finally {
                            bytesRead = new byte[4096];
                        }
                    }
                    else {
                        // Chunks without a header are checked for text commands in this order:
                        // $read, ping, $FilmStackInfo$, bye. Only the first match is handled.
                        final String received = new String(bytesRead, 0, currentBytesRead);
                        if (received.indexOf("$read") >= 0) {
                            this.resultsRequested = true;
                            // Breaking out leaves running set; the results loop below takes over
                            // the thread.
                            break;
                        }
                        if (new String(bytesRead, 0, currentBytesRead).indexOf("ping") != -1) {
                            output.println("$alive");
                            output.flush();
                            bytesRead = new byte[4096];
                        }
                        else if (StringUtils.contains(new String(bytesRead, 0, currentBytesRead), "$FilmStackInfo$")) {
                            String tempCommand = null;
                            final String rcvCmd = new String(bytesRead, 0, currentBytesRead);
                            final int cmdIndx = rcvCmd.indexOf("$FilmStackInfo$");
                            int nameidx;
                            // The value runs from the first '=' (char 61) after the tag to the
                            // next ';' (char 59), so "$FilmStackInfo$=flm_list;" gives flm_list.
                            if ((nameidx = rcvCmd.indexOf(61, cmdIndx)) != -1) {
                                tempCommand = rcvCmd.substring(nameidx + 1, rcvCmd.indexOf(59, nameidx));
                            }
                            final String filmstack = tempCommand;
                            if (StringUtils.isNotBlank(tempCommand)) {
                                // flm_list asks for the whole list; any other value is taken as
                                // one film-stack name. Either answer goes to the results queue.
                                if (filmstack.equals("flm_list")) {
                                    final String filmstackList = ResultsMessageCreator.createFilmstackListMessage();
                                    this.server.addResults(filmstackList);
                                }
                                else {
                                    final String film = ResultsMessageCreator.createFilmstackMessage(filmstack);
                                    this.server.addResults(film);
                                }
                            }
                        }
                        else {
                            final String byeCheck = new String(bytesRead, 0, currentBytesRead);
                            SocketHandler.log.info("Checking if this is bye: " + byeCheck);
                            if (byeCheck.indexOf("bye") != -1) {
                                SocketHandler.log.info("Bye command is detected");
                                output.println("Closing Connection");
                                // On this path results were not requested, so closeConnection
                                // clears running and the continue ends the loop.
                                this.closeConnection(output, input);
                                continue;
                            }
                        }
                    }
                }
                else {
                    Thread.sleep(200L);
                    continue;
                }
            }
            catch (SocketException sExcep) {
                // A socket error closes this connection at once, which ends the read loop, and
                // asks the server to restart its reader server.
                SocketHandler.log.error("Problem reading data", sExcep);
                this.server.addResults(ResultsMessageCreator.createErrorDataString(this.name, 9, sExcep.getMessage()));
                this.closeConnection(output, input);
                SocketHandler.log.info("Trying to restart servers");
                DataSourceServer.instance().restartReaderServer();
                continue;
            }
            catch (IOException ioerr) {
                SocketHandler.log.error("Problem reading data", ioerr);
                this.server.addResults(ResultsMessageCreator.createErrorDataString(this.name, 9, ioerr.getMessage()));
                bytesRead = new byte[4096];
                // errorCount is shared with the handler below; an IOException that lifts it above
                // 3 closes the connection and restarts the reader server.
                if (++errorCount > 3) {
                    this.closeConnection(output, input);
                    SocketHandler.log.info("Trying to restart read server");
                    DataSourceServer.instance().restartReaderServer();
                }
                continue;
            }
            catch (Exception excep) {
                SocketHandler.log.error("Problem reading data", excep);
                this.server.addResults(ResultsMessageCreator.createErrorDataString(this.name, 9, excep.getMessage()));
                bytesRead = new byte[4096];
                // Other exceptions, parse failures included, close the connection only once the
                // count passes 5.
                if (++errorCount > 5) {
                    this.closeConnection(output, input);
                    SocketHandler.log.info("Trying to restart servers");
                    DataSourceServer.instance().restartReaderServer();
                }
                continue;
            }
            errorCount = 0;
        }
        // num2 counts consecutive failures of the results sender; it is reset after sendResults
        // returns normally.
        int num2 = 0;
        boolean keepSending = true;
        while (this.resultsRequested && keepSending) {
            // Set before each attempt, so sendResults polls again after a failed write.
            this.sendingResults = true;
            try {
                // The chunk that carried "$read" is echoed once, then bytesRead is nulled so
                // retries do not resend it.
                if (bytesRead != null && currentBytesRead > 0) {
                    output.write(bytesRead, 0, currentBytesRead);
                    output.flush();
                    SocketHandler.log.info("sending echo response to read socket");
                    bytesRead = null;
                }
                this.sendResults(output);
                num2 = 0;
            }
            catch (IOException ioer2) {
                SocketHandler.log.error("Problem with the result sender socket", ioer2);
                // The fourth consecutive failure stops the loop: closeConnection clears
                // sendingResults, and the server is asked to restart its results server.
                if (++num2 > 3) {
                    keepSending = false;
                    SocketHandler.log.warn("Closing result server connections and trying to restrt the server ");
                    this.closeConnection(output, input);
                    DataSourceServer.instance().restartResultsServer();
                }
            }
            catch (Exception excp2) {
                SocketHandler.log.error("Problem with the result sender socket", excp2);
                if (++num2 > 3) {
                    keepSending = false;
                    SocketHandler.log.warn("Closing result server connections and trying to restrt the server ");
                    this.closeConnection(output, input);
                    DataSourceServer.instance().restartResultsServer();
                }
            }
        }
    }
}
