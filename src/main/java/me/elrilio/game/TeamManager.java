/*
 * Keeps one game's team membership in two forms, a UUID-to-team map and one list per team.
 * assignTeams, removePlayer and reset keep the map and lists in step. Teams are numbered 1 and 2,
 * and 0 means no team.
 */
package me.elrilio.game;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.Set;
import java.util.UUID;

public class TeamManager {

    private final Map<UUID, Integer> playerTeams;
    private final List<UUID> team1;
    private final List<UUID> team2;

    public TeamManager() {
        this.playerTeams = new HashMap<>();
        this.team1 = new ArrayList<>();
        this.team2 = new ArrayList<>();
    }

    public void assignTeams(Set<UUID> players) {
        List<UUID> playerList = new ArrayList<>(players);
        // Shuffling makes the split random between games.
        Collections.shuffle(playerList);

        for (int i = 0; i < playerList.size(); i++) {
            UUID uuid = playerList.get(i);
            // The first two shuffled players form team 1 and everyone else team 2. Example: 5
            // players split 2 versus 3, and 1 player leaves team 2 empty. Nothing is cleared
            // first, so reset must run before a new assignment.
            if (i < 2) {
                team1.add(uuid);
                playerTeams.put(uuid, 1);
            } else {
                team2.add(uuid);
                playerTeams.put(uuid, 2);
            }
        }
    }

    public int getTeam(UUID uuid) {
        return playerTeams.getOrDefault(uuid, 0);
    }

    /**
     * Returns a copy, so callers cannot change the team through it.
     */
    public List<UUID> getTeam1() {
        return new ArrayList<>(team1);
    }

    public List<UUID> getTeam2() {
        return new ArrayList<>(team2);
    }

    public void removePlayer(UUID uuid) {
        int team = getTeam(uuid);
        if (team == 1) {
            team1.remove(uuid);
        } else if (team == 2) {
            team2.remove(uuid);
        }
        playerTeams.remove(uuid);
    }

    public UUID getRandomFromTeam(int teamNumber) {
        // Any number other than 1 selects team 2. Returns null for an empty team.
        List<UUID> team = teamNumber == 1 ? team1 : team2;
        if (team.isEmpty()) {
            return null;
        }
        return team.get(new Random().nextInt(team.size()));
    }

    public void reset() {
        playerTeams.clear();
        team1.clear();
        team2.clear();
    }

    public boolean isTeamAlive(int teamNumber) {
        List<UUID> team = teamNumber == 1 ? team1 : team2;
        return !team.isEmpty();
    }
}
