/*
 * Part of the half B stand-in servers (see HalfBServers): the registered users, in memory only, so
 * they last until the servers stop. Each account carries its player's state once it has played.
 * The logins named by the system property "moderators" (comma separated, default "admin") are
 * moderators once registered.
 */
package standin.halfb;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.List;

class Accounts {
    private final LinkedHashMap<String, Account> accounts = new LinkedHashMap<>();
    private final List<String> moderators = Arrays.asList(System.getProperty("moderators", "admin").split(","));

    static class Account {
        final String login;
        String pass;
        final String race;
        final String look;
        final boolean moderator;
        Player player;

        Account(String login, String pass, String race, String look, boolean moderator) {
            this.login = login;
            this.pass = pass;
            this.race = race;
            this.look = look;
            this.moderator = moderator;
        }
    }

    /** False when the login is empty or taken. */
    synchronized boolean register(String login, String pass, String race, String look) {
        if (login == null || login.trim().isEmpty() || pass == null || accounts.containsKey(login)) return false;
        accounts.put(login, new Account(login, pass, race, look, moderators.contains(login)));
        return true;
    }

    /** The account when the password fits, else null. */
    synchronized Account get(String login, String pass) {
        Account account = accounts.get(login);
        return account != null && account.pass.equals(pass) ? account : null;
    }

    synchronized Account get(String login) {
        return accounts.get(login);
    }

    synchronized boolean delete(String login, String pass) {
        return get(login, pass) != null && accounts.remove(login) != null;
    }

    synchronized boolean changePassword(String login, String oldPass, String newPass) {
        Account account = get(login, oldPass);
        if (account == null || newPass == null || newPass.isEmpty()) return false;
        account.pass = newPass;
        return true;
    }

    synchronized ArrayList<Account> all() {
        return new ArrayList<>(accounts.values());
    }
}
