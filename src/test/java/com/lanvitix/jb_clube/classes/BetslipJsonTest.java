/*
 * Robolectric tests of Betslip.fromJson and toJson. setUp puts a user and a single bet type C in
 * the app's statics, since parts refer to their bet type by prefix and the written JSON takes the
 * agent name from the user. One test reads a judged ticket, and the other writes every status code
 * and reads it back.
 */
package com.lanvitix.jb_clube.classes;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.lanvitix.jb_clube.Globals;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** A betslip's JSON to and from the server, whose status codes are -2 cancelled ... 3 returned. */
@RunWith(RobolectricTestRunner.class)
public class BetslipJsonTest {

    @Before
    public void setUp() throws Exception {
        // toJson takes agent_name from this user, which is why "agente" appears in the output
        // below.
        Globals.userInfo = UserInfo.fromJson("{\"id\":101,\"username\":\"agente\",\"group_id\":2}");
        DataSource.BetTypes = UpdateClasses.fromJson("{\"bet_types\":[{\"id\":2,\"name\":\"Centena\",\"prefix\":\"C\","
                + "\"value\":600,\"active\":1,\"rules\":{\"group_size\":3,\"min_group_size\":3,\"max_group_size\":3}}]}").BetTypes;
    }

    @Test
    public void readsTheServersTicket() throws Exception {
        // Ticket status 1 reads as WIN. The first part has status 1 and a return of 1200, and the
        // second has -1, so one part won and one lost.
        Betslip b = Betslip.fromJson("{\"id\":77,\"user_id\":101,\"status\":1,\"date\":\"2026-12-13 14:20:00\",\"return\":1200,"
                + "\"code\":\"AB12\",\"raffles\":[{\"id\":2,\"name\":\"PT\",\"date\":\"2026-12-13 14:20:00\",\"result\":\"4821-0937\"}],"
                + "\"parts\":[{\"id\":5,\"bet_type\":\"C\",\"bets\":\"821\",\"prizes\":\"1\",\"amount\":2,\"amount2\":0,\"amount3\":0,"
                + "\"is_per_bet\":1,\"status\":1,\"return\":1200},{\"id\":6,\"bet_type\":\"C\",\"bets\":\"999\",\"prizes\":\"1\","
                + "\"amount\":1,\"amount2\":0,\"amount3\":0,\"is_per_bet\":1,\"status\":-1}]}");
        assertEquals(Betslip.TicketStatus.WIN, b.Status);
        assertEquals(TicketPartInfo.TicketPartStatus.WON, b.Parts.get(0).Status);
        assertEquals(TicketPartInfo.TicketPartStatus.LOST, b.Parts.get(1).Status);
        assertEquals("PT", b.Raffles.get(0).Name);
        // The prize is the ticket's return of 1200, and the single value is the sum of the part
        // amounts, 2 + 1 = 3.
        assertEquals(1200f, b.getPrize(), 0.01);
        assertEquals(3f, b.getSingleValue(), 0.01);
    }

    @Test
    public void writesServerCodesThatReadBackTheSame() throws Exception {
        // Every code from -2 to 3 is written and read back, for both the ticket and the part.
        int[] codes = {-2, -1, 0, 1, 2, 3};
        for (int code : codes) {
            Betslip in = Betslip.fromJson("{\"id\":1,\"user_id\":101,\"raffle_id\":\"\",\"date\":\"2026-12-13 10:00:00\",\"status\":" + code + ",\"parts\":[{\"id\":5,"
                    + "\"bet_type\":\"C\",\"bets\":\"821|123\",\"prizes\":\"1e2\",\"amount\":2,\"amount2\":0,\"amount3\":0,"
                    + "\"is_per_bet\":0,\"status\":" + code + "}]}");
            JSONObject out = new JSONObject(in.toJson());
            assertEquals(code, out.getInt("status"));
            // The parts come out as a string that holds a JSON array, and each element is itself a
            // string, hence getString twice.
            JSONObject part = new JSONObject(new JSONArray(out.getString("parts")).getString(0));
            assertEquals(code, part.getInt("status"));
            assertEquals("agente", out.getString("agent_name"));

            Betslip back = Betslip.fromJson(out.toString());
            assertEquals(in.Status, back.Status);
            TicketPartInfo p = back.Parts.get(0);
            assertEquals(in.Parts.get(0).Status, p.Status);
            // "821|123" is split on "|" into two bet strings.
            assertEquals("821,123", p.Bets.get(0).getRaw() + "," + p.Bets.get(1).getRaw());
            // is_per_bet 0 reads as false, amount goes to Value, and the prizes text is kept as
            // "1e2".
            assertTrue(!p.IsPerBet && p.Value == 2f && "1e2".equals(p.Prizes));
        }
    }
}
