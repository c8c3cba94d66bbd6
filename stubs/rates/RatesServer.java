/*
 * Stand-in for the game's leaderboard server, for RatesLoader to talk to on this machine.
 * Run: java stubs/rates/RatesServer.java stubs/rates/table.txt [port, 36487 by default]
 * The table holds a row a line, "level|name|score". A request is one line,
 * "game_rate|deviceId|login|package|version|?!|!|!?|"; the answer is one line: "game_rate|", the
 * table's rows best score first, the asking player's row last (found by login; level and score 0
 * when the login is not in the table), then the marker "?!|!|!?|".
 */

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.io.PrintWriter;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.List;

public class RatesServer {
    public static void main(String[] args) throws IOException {
        List<String[]> table = new ArrayList<>();
        for (String line : Files.readAllLines(Paths.get(args[0])))
            if (!line.isBlank()) table.add(line.split("\\|"));
        table.sort((a, b) -> Integer.parseInt(b[2]) - Integer.parseInt(a[2]));
        int port = args.length > 1 ? Integer.parseInt(args[1]) : 36487;
        try (ServerSocket server = new ServerSocket(port, 50, InetAddress.getLoopbackAddress())) {
            System.out.println("leaderboard on 127.0.0.1:" + port);
            while (true) {
                try (Socket client = server.accept()) {
                    String request = new BufferedReader(new InputStreamReader(client.getInputStream(), StandardCharsets.UTF_8)).readLine();
                    if (request == null) continue;
                    String[] fields = request.split("\\|", -1);
                    String login = fields.length > 2 ? fields[2] : "";
                    StringBuilder answer = new StringBuilder("game_rate|");
                    String[] asking = {"0", login, "0"};
                    for (String[] row : table) {
                        if (row[1].equals(login)) asking = row;
                        else answer.append(String.join("|", row)).append('|');
                    }
                    answer.append(String.join("|", asking)).append("|?!|!|!?|");
                    new PrintWriter(new OutputStreamWriter(client.getOutputStream(), StandardCharsets.UTF_8), true).println(answer);
                    System.out.println(request + " -> " + answer);
                }
            }
        }
    }
}
