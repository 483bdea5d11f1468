-- Stub dictionary, meanings.db (served under /dict/en-en/).
-- English meanings (HTML) of the English phrases; PHRASE_ID is phrases.id in phrases.db.
CREATE TABLE meanings (
    MEANING_ID INTEGER PRIMARY KEY,
    PHRASE_ID INTEGER NOT NULL,
    MEANING_WORD TEXT NOT NULL
);
CREATE INDEX meanings_phrase_id ON meanings (PHRASE_ID);

INSERT INTO meanings (MEANING_ID, PHRASE_ID, MEANING_WORD) VALUES
    (1, 1, '<i>exclamation</i> used as a greeting or to begin a phone call'),  -- hello
    (2, 2, '<i>verb</i> to make it easier for someone to do something'),  -- help
    (3, 2, '<i>noun</i> the act of helping'),  -- help
    (4, 3, '<i>noun</i> the organ that pumps blood through the body'),  -- heart
    (5, 3, '<i>noun</i> the centre of feelings'),  -- heart
    (6, 4, '<i>noun</i> the top part of the body, with the eyes, ears, nose and mouth'),  -- head
    (7, 5, '<i>noun</i> the clear liquid that falls as rain and fills rivers, lakes and seas'),  -- water
    (8, 6, '<i>noun</i> a set of printed pages fastened together inside a cover'),  -- book
    (9, 6, '<i>verb</i> to arrange to have a seat or room'),  -- book
    (10, 7, '<i>noun</i> a male child'),  -- boy
    (11, 8, '<i>adjective</i> of a high standard; pleasing'),  -- good
    (12, 9, '<i>exclamation</i> said when leaving someone'),  -- goodbye
    (13, 10, '<i>verb</i> to move from one place to another'),  -- go
    (14, 11, '<i>noun</i> a female child'),  -- girl
    (15, 12, '<i>noun</i> a building that people live in'),  -- house
    (16, 13, '<i>noun</i> the place where one lives'),  -- home
    (17, 14, '<i>noun</i> the part of the body at the end of the arm'),  -- hand
    (18, 15, '<i>adjective</i> feeling or showing pleasure'),  -- happy
    (19, 16, '<i>noun</i> a strong feeling of caring for someone'),  -- love
    (20, 16, '<i>verb</i> to care very much for someone'),  -- love
    (21, 17, '<i>noun</i> the system of words that people use to speak and write'),  -- language
    (22, 18, '<i>noun</i> a person you know well and like'),  -- friend
    (23, 19, '<i>noun</i> the coloured part of a plant'),  -- flower
    (24, 20, '<i>noun</i> an animal that lives and swims in water'),  -- fish
    (25, 21, '<i>noun</i> a male parent'),  -- father
    (26, 22, '<i>noun</i> things that people and animals eat'),  -- food
    (27, 23, '<i>noun</i> a period of twenty-four hours'),  -- day
    (28, 23, '<i>noun</i> the time between sunrise and sunset'),  -- day
    (29, 24, '<i>noun</i> the time of darkness between evening and morning'),  -- night
    (30, 25, '<i>noun</i> the word by which a person or thing is known'),  -- name
    (31, 26, '<i>adjective</i> recently made or begun'),  -- new
    (32, 27, '<i>verb</i> to put food in the mouth and swallow it'),  -- eat
    (33, 28, '<i>noun</i> the part of the body used for seeing'),  -- eye
    (34, 29, '<i>verb</i> to move quickly on foot'),  -- run
    (35, 30, '<i>noun</i> water that falls from the clouds in drops'),  -- rain
    (36, 31, '<i>noun</i> small white or brown grains eaten as food'),  -- rice
    (37, 32, '<i>noun</i> a large natural stream of water'),  -- river
    (38, 33, '<i>verb</i> to look at written words and understand them'),  -- read
    (39, 34, '<i>noun</i> a female parent'),  -- mother
    (40, 35, '<i>noun</i> the body that moves around the earth and shines at night'),  -- moon
    (41, 36, '<i>noun</i> coins and notes used to buy things'),  -- money
    (42, 37, '<i>noun</i> the white liquid that cows and mothers produce'),  -- milk
    (43, 38, '<i>noun</i> the star that gives the earth light and heat'),  -- sun
    (44, 39, '<i>noun</i> the space above the earth'),  -- sky
    (45, 40, '<i>verb</i> to rest with the eyes closed'),  -- sleep
    (46, 40, '<i>noun</i> the state of sleeping'),  -- sleep
    (47, 41, '<i>noun</i> a place where children go to learn'),  -- school
    (48, 42, '<i>adjective</i> not large in size'),  -- small
    (49, 43, '<i>noun</i> a person who is studying'),  -- student
    (50, 44, '<i>adjective</i> large in size'),  -- big
    (51, 45, '<i>noun</i> an animal with feathers and wings'),  -- bird
    (52, 46, '<i>adjective</i> not good; unpleasant'),  -- bad
    (53, 47, '<i>adjective</i> very pleasant to look at'),  -- beautiful
    (54, 48, '<i>noun</i> a tall plant with a wooden trunk and branches'),  -- tree
    (55, 49, '<i>noun</i> a person whose job is teaching'),  -- teacher
    (56, 50, '<i>noun</i> what is measured in minutes, hours and days'),  -- time
    (57, 51, '<i>exclamation</i> used to show you are grateful'),  -- thanks
    (58, 52, '<i>noun</i> a large town'),  -- city
    (59, 53, '<i>verb</i> to move towards the speaker'),  -- come
    (60, 54, '<i>noun</i> a very small town in the country'),  -- village
    (61, 55, '<i>noun</i> a job or activity that needs effort'),  -- work
    (62, 55, '<i>verb</i> to do a job'),  -- work
    (63, 56, '<i>verb</i> to make letters or words on a surface'),  -- write
    (64, 57, '<i>adjective</i> having lived or existed for a long time'),  -- old
    (65, 58, '<i>exclamation</i> used to agree or say that something is true'),  -- yes
    (66, 59, '<i>exclamation</i> used to refuse or disagree');  -- no
