-- Stub dictionary, grammar.db (served under /dict/en-bn/).
-- Grammar notes (HTML) of the English phrases; GRAMMAR_PHRASE_ID is phrases.id in phrases.db.
CREATE TABLE grammar (
    GRAMMAR_ID INTEGER PRIMARY KEY,
    GRAMMAR_PHRASE_ID INTEGER NOT NULL,
    GRAMMAR_WORD TEXT NOT NULL
);
CREATE INDEX grammar_phrase_id ON grammar (GRAMMAR_PHRASE_ID);

INSERT INTO grammar (GRAMMAR_ID, GRAMMAR_PHRASE_ID, GRAMMAR_WORD) VALUES
    (1, 1, '<b>hello</b> <i>exclamation, noun</i>; plural: hellos'),  -- hello
    (2, 2, '<b>help</b> <i>verb</i>: help, helped, helped, helping'),  -- help
    (3, 3, '<b>heart</b> <i>noun</i>; plural: hearts'),  -- heart
    (4, 4, '<b>head</b> <i>noun</i>; plural: heads'),  -- head
    (5, 5, '<b>water</b> <i>noun</i>, uncountable'),  -- water
    (6, 5, '<b>water</b> <i>verb</i>: water, watered, watered, watering'),  -- water
    (7, 6, '<b>book</b> <i>noun</i>; plural: books'),  -- book
    (8, 6, '<b>book</b> <i>verb</i>: book, booked, booked, booking'),  -- book
    (9, 7, '<b>boy</b> <i>noun</i>; plural: boys'),  -- boy
    (10, 8, '<b>good</b> <i>adjective</i>: good, better, best'),  -- good
    (11, 9, '<b>goodbye</b> <i>exclamation, noun</i>; plural: goodbyes'),  -- goodbye
    (12, 10, '<b>go</b> <i>verb</i>: go, went, gone, going'),  -- go
    (13, 11, '<b>girl</b> <i>noun</i>; plural: girls'),  -- girl
    (14, 12, '<b>house</b> <i>noun</i>; plural: houses'),  -- house
    (15, 13, '<b>home</b> <i>noun</i>; plural: homes'),  -- home
    (16, 14, '<b>hand</b> <i>noun</i>; plural: hands'),  -- hand
    (17, 15, '<b>happy</b> <i>adjective</i>: happy, happier, happiest'),  -- happy
    (18, 16, '<b>love</b> <i>noun</i>; plural: loves'),  -- love
    (19, 16, '<b>love</b> <i>verb</i>: love, loved, loved, loving'),  -- love
    (20, 17, '<b>language</b> <i>noun</i>; plural: languages'),  -- language
    (21, 18, '<b>friend</b> <i>noun</i>; plural: friends'),  -- friend
    (22, 19, '<b>flower</b> <i>noun</i>; plural: flowers'),  -- flower
    (23, 20, '<b>fish</b> <i>noun</i>; plural: fish'),  -- fish
    (24, 21, '<b>father</b> <i>noun</i>; plural: fathers'),  -- father
    (25, 22, '<b>food</b> <i>noun</i>; plural: foods'),  -- food
    (26, 23, '<b>day</b> <i>noun</i>; plural: days'),  -- day
    (27, 24, '<b>night</b> <i>noun</i>; plural: nights'),  -- night
    (28, 25, '<b>name</b> <i>noun</i>; plural: names'),  -- name
    (29, 26, '<b>new</b> <i>adjective</i>: new, newer, newest'),  -- new
    (30, 27, '<b>eat</b> <i>verb</i>: eat, ate, eaten, eating'),  -- eat
    (31, 28, '<b>eye</b> <i>noun</i>; plural: eyes'),  -- eye
    (32, 29, '<b>run</b> <i>verb</i>: run, ran, run, running'),  -- run
    (33, 30, '<b>rain</b> <i>noun</i>, uncountable'),  -- rain
    (34, 31, '<b>rice</b> <i>noun</i>, uncountable'),  -- rice
    (35, 32, '<b>river</b> <i>noun</i>; plural: rivers'),  -- river
    (36, 33, '<b>read</b> <i>verb</i>: read, read, read, reading'),  -- read
    (37, 34, '<b>mother</b> <i>noun</i>; plural: mothers'),  -- mother
    (38, 35, '<b>moon</b> <i>noun</i>; plural: moons'),  -- moon
    (39, 36, '<b>money</b> <i>noun</i>, uncountable'),  -- money
    (40, 37, '<b>milk</b> <i>noun</i>, uncountable'),  -- milk
    (41, 38, '<b>sun</b> <i>noun</i>; plural: suns'),  -- sun
    (42, 39, '<b>sky</b> <i>noun</i>; plural: skies'),  -- sky
    (43, 40, '<b>sleep</b> <i>verb</i>: sleep, slept, slept, sleeping'),  -- sleep
    (44, 41, '<b>school</b> <i>noun</i>; plural: schools'),  -- school
    (45, 42, '<b>small</b> <i>adjective</i>: small, smaller, smallest'),  -- small
    (46, 43, '<b>student</b> <i>noun</i>; plural: students'),  -- student
    (47, 44, '<b>big</b> <i>adjective</i>: big, bigger, biggest'),  -- big
    (48, 45, '<b>bird</b> <i>noun</i>; plural: birds'),  -- bird
    (49, 46, '<b>bad</b> <i>adjective</i>: bad, worse, worst'),  -- bad
    (50, 47, '<b>beautiful</b> <i>adjective</i>: more beautiful, most beautiful'),  -- beautiful
    (51, 48, '<b>tree</b> <i>noun</i>; plural: trees'),  -- tree
    (52, 49, '<b>teacher</b> <i>noun</i>; plural: teachers'),  -- teacher
    (53, 50, '<b>time</b> <i>noun</i>; plural: times'),  -- time
    (54, 51, '<b>thanks</b> <i>exclamation, plural noun</i>'),  -- thanks
    (55, 52, '<b>city</b> <i>noun</i>; plural: cities'),  -- city
    (56, 53, '<b>come</b> <i>verb</i>: come, came, come, coming'),  -- come
    (57, 54, '<b>village</b> <i>noun</i>; plural: villages'),  -- village
    (58, 55, '<b>work</b> <i>verb</i>: work, worked, worked, working'),  -- work
    (59, 56, '<b>write</b> <i>verb</i>: write, wrote, written, writing'),  -- write
    (60, 57, '<b>old</b> <i>adjective</i>: old, older, oldest'),  -- old
    (61, 58, '<b>yes</b> <i>exclamation, noun</i>; plural: yeses'),  -- yes
    (62, 59, '<b>no</b> <i>exclamation, determiner</i>');  -- no
